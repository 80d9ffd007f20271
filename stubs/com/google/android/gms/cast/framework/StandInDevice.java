// Stand-in for a Cast device on the network (and Google Play services' discovery of it): a MediaRouteProvider with one
// route, "stand-in device", in the Cast control category. Selecting the route starts a cast session with the device,
// unselecting it ends the session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.google.android.gms.cast.CastDevice;

final class StandInDevice extends MediaRouteProvider {
    private static final String NAME = "stand-in device";
    private final SessionManager sessionManager;

    StandInDevice(Context context, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(CastContext.CATEGORY_CAST);
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("stand-in", NAME).addControlFilter(filter).build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.start(new CastDevice(NAME));
            }

            @Override
            public void onUnselect(int reason) {
                sessionManager.end();
            }
        };
    }
}
