package co.uk.zaltevel.android.search;

import co.uk.zaltevel.android.pojos.SearchObject;

import java.util.ArrayList;

/**
 * Stateless. The private constructor keeps INSTANCE as the only instance, shared by all callers.
 */
public final class SearchListMapper implements r.o.f<ArrayList<SearchObject>, r.f<SearchObject>> {

    public static final SearchListMapper INSTANCE = new SearchListMapper();

    private SearchListMapper() {
    }

    @Override
    public final r.f<SearchObject> call(ArrayList<SearchObject> searchObject) {
        return r.f.B(new r.p.a.f<>(searchObject));
    }
}
