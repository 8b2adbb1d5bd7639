package app.config;

public enum BuildType {
    release
}
