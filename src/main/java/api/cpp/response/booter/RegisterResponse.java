package api.cpp.response.booter;

/**
 * Holder for the callbacks of the account calls made before login (regAccount, checkPwd,
 * requestVerifyCode ..., see AppBootstrap's queued methods). RemoteServiceProxyPpcpListener
 * registers it on the single thread; the first commit names none of its handlers, so it has no
 * method yet and PpcpResponseMapper registers nothing for it.
 */
public class RegisterResponse {
}
