package co.uk.zaltevel.android.checkout;

import com.cardinalcommerce.cardinalmobilesdk.Cardinal;

import rx.Observable;

public class TokenFetcher {

    private Cardinal client;
    private String key;

    public TokenFetcher(Cardinal client, String key) {
        this.client = client;
        this.key = key;
    }

    /**
     * Each subscription calls client.init with key; the ChallengeListener passes the outcome back to
     * that subscriber.
     */
    public Observable<String> fetch() {

        return Observable.create(subscriber -> client.init(key, new ChallengeListener(this, subscriber)));
    }
}
