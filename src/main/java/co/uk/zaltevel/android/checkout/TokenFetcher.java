package co.uk.zaltevel.android.checkout;

import j.c.a.a;

import r.f;

public class TokenFetcher {

    private a client;
    private String key;

    public TokenFetcher(a client, String key) {
        this.client = client;
        this.key = key;
    }

    /**
     * Each subscription calls client.d with key; the ChallengeListener passes the outcome back to
     * that subscriber.
     */
    public f<String> fetch() {

        return f.c(subscriber -> client.d(key, new ChallengeListener(this, subscriber)));
    }
}
