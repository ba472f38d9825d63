package co.uk.zaltevel.android.checkout;

import j.c.a.e.d;
import j.c.a.f.a;

import r.l_2;

class ChallengeListener implements a {

    final l_2 subscriber;

    ChallengeListener(TokenFetcher self, l_2 subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void a(String serverJWT) {
        subscriber.g(serverJWT);
    }

    /**
     * A failed validation becomes an error whose message is validateResponse.d(). The jwt argument
     * is not passed on.
     */
    @Override
    public void b(d validateResponse, String jwt) {
        subscriber.a(new Throwable(validateResponse.d()));
    }
}
