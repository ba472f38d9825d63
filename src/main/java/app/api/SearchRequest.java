package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.PermitsResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the permits for the supplied text query
public class SearchRequest extends ApiSessionServiceBase<PermitsResponse> {
    private String query;

   // The page number when using pagination
    private Integer page;

   // Defines the number of permits per page
    private Integer pageSize;

    /**
     * The given page and pageSize are stored as they are.
     */
    public SearchRequest(Context context, String query, Integer page, Integer pageSize) {
        super(context);
        this.query = query;
        // The paging arguments are passed on
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Only the query, the paging values and the session token vary between calls.
     */
    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getPermits(SessionManager.getInstance(context).getAccessToken(), query, page, pageSize);
    }
}
