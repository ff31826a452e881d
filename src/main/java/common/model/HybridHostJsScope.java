package common.model;

/**
 * The scope that the hybrid pages' chrome client exposes to JavaScript as "HostApp": its public
 * static methods are what a page may call. The pages of this build call none.
 */
public class HybridHostJsScope {
}
