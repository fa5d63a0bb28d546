package app.config;

/**
 * Options of a provider init.
 */
public class InitOptions {
}
