package app.auth;

import o.c;

/**
 * Takes its API after construction, because the API is built around this authenticator.
 */
public abstract class TokenAuthenticator implements c {
    public abstract void setApi(ZalteVelApi zalteVelApi);
}
