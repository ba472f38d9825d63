/*
 * Stateless RxJava function for a flatMap step that turns a list of search results into a stream
 * emitting each element in list order.
 */
package co.uk.zaltevel.android.search;

import co.uk.zaltevel.android.pojos.SearchObject;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;

public final class SearchListMapper implements Func1<ArrayList<SearchObject>, Observable<SearchObject>> {

    /**
     * One shared instance is enough because the function holds no state, and the private
     * constructor keeps others from being made.
     */
    public static final SearchListMapper INSTANCE = new SearchListMapper();

    private SearchListMapper() {
    }

    @Override
    public final Observable<SearchObject> call(ArrayList<SearchObject> searchObject) {
        return Observable.from(searchObject);
    }
}
