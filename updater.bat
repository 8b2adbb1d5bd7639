@echo off
rem Puts the downloaded build in place of the running one and starts it again.
rem MainScreen downloads MusicPlayer-fusion.jar next to this file, then runs it and exits.
timeout /t 2 /nobreak >nul
move /y MusicPlayer-fusion.jar lib\MusicPlayer-fusion.jar
start "" javaw -jar lib\MusicPlayer-fusion.jar
