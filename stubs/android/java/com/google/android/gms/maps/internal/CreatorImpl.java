/*
 * Stand-in for the map renderer of Google Play services: the module the served maps SDK
 * (play-services-maps) loads by this class name through Play services, which does not exist where
 * the app runs on this machine (Robolectric). It draws nothing. It keeps each map's camera, markers,
 * polygons, polylines and listeners in memory, moves the camera when asked, and calls the app's
 * listeners as the renderer would (camera moves, idles, and the taps that tapMarker, tapPolygon,
 * tapPolyline and tapMap stand for), so the app's map code runs through the real SDK classes.
 * Members: the renderer interfaces the SDK calls, and the few inspection and tap calls a host uses.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatorImpl extends Binder {

    private static final List<StandInMap> maps = new ArrayList<>();

    /** The map the renderer made last, or null before any. */
    public static StandInMap lastMap() {
        synchronized (maps) {
            return maps.isEmpty() ? null : maps.get(maps.size() - 1);
        }
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return new Creator();
    }

    /** What the SDK asks the module for: camera updates, bitmap descriptors, map fragments and views. */
    static final class Creator implements zzf {
        @Override
        public int zzd() {
            return 0;
        }

        @Override
        public ICameraUpdateFactoryDelegate zze() {
            return new CameraUpdates();
        }

        @Override
        public IMapFragmentDelegate zzf(IObjectWrapper activity) {
            return new MapFragmentDelegate();
        }

        @Override
        public IMapViewDelegate zzg(IObjectWrapper context, GoogleMapOptions options) {
            // A MapView fails in this stub, unlike Google Maps, where it gets a working renderer
            // just as a map fragment does.
            throw new UnsupportedOperationException("MapView is not used by the app");
        }

        @Override
        public IStreetViewPanoramaFragmentDelegate zzh(IObjectWrapper activity) {
            // Street View fragments, and the views below, throw in this stub, while Google Maps
            // renders panoramas for both.
            throw new UnsupportedOperationException("Street View is not used by the app");
        }

        @Override
        public IStreetViewPanoramaViewDelegate zzi(IObjectWrapper context, StreetViewPanoramaOptions options) {
            throw new UnsupportedOperationException("Street View is not used by the app");
        }

        @Override
        public zzi zzj() {
            // BitmapDescriptorFactory: a descriptor is the bitmap, asset, file or resource it names
            return (zzi) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class[]{zzi.class},
                    (proxy, method, args) -> ObjectWrapper.wrap(args == null ? method.getName() : args[0]));
        }

        @Override
        public void zzk(IObjectWrapper resources, int version) {
        }

        @Override
        public void zzl(IObjectWrapper resources, int version) {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** A camera update is the change it makes to a map's camera. */
    interface CameraMove {
        void apply(StandInMap map);
    }

    static final class CameraUpdates implements ICameraUpdateFactoryDelegate {
        private static IObjectWrapper move(CameraMove move) {
            return ObjectWrapper.wrap(move);
        }

        @Override
        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return move(map -> map.setCamera(position.target, position.zoom));
        }

        @Override
        public IObjectWrapper newLatLng(LatLng latLng) {
            return move(map -> map.setCamera(latLng, map.zoom));
        }

        @Override
        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            // Padding is ignored in this stub; Google Maps insets the bounds by it before fitting
            // them to the view.
            return move(map -> map.setCamera(bounds.getCenter(), zoomFor(bounds)));
        }

        @Override
        public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
            return newLatLngBounds(bounds, padding);
        }

        @Override
        public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
            return move(map -> map.setCamera(latLng, zoom));
        }

        @Override
        public IObjectWrapper scrollBy(float x, float y) {
            // The target stays put in this stub, whereas Google Maps moves the camera by the given
            // pixels; move and idle listeners still fire.
            return move(map -> map.setCamera(map.target, map.zoom));
        }

        @Override
        public IObjectWrapper zoomBy(float amount) {
            return move(map -> map.setCamera(map.target, map.zoom + amount));
        }

        @Override
        public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
            // The focus point is ignored: Google Maps keeps that screen point fixed while zooming,
            // so its target shifts, while here only the zoom changes.
            return zoomBy(amount);
        }

        @Override
        public IObjectWrapper zoomIn() {
            return zoomBy(1f);
        }

        @Override
        public IObjectWrapper zoomOut() {
            return zoomBy(-1f);
        }

        @Override
        public IObjectWrapper zoomTo(float zoom) {
            return move(map -> map.setCamera(map.target, zoom));
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        /** The zoom at which the bounds' longer side spans the visible region. */
        private static float zoomFor(LatLngBounds bounds) {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            if (span <= 0) {
                return 21f;
            }
            // Google Maps fits the bounds to the view's pixel size; here the zoom comes from
            // degrees alone, so a 0.01-degree span gives log2(36000), about 15.1.
            return (float) Math.max(0, Math.min(21, Math.log(StandInMap.WORLD_SPAN / span) / Math.log(2)));
        }
    }

    static final class MapFragmentDelegate implements IMapFragmentDelegate {
        private final StandInMap map = new StandInMap();

        @Override
        public IObjectWrapper onCreateView(IObjectWrapper inflater, IObjectWrapper container, Bundle state) {
            android.view.LayoutInflater layoutInflater = ObjectWrapper.unwrap(inflater);
            Context context = layoutInflater.getContext();
            return ObjectWrapper.wrap(new FrameLayout(context));
        }

        @Override
        public IGoogleMapDelegate getMap() {
            return map.delegate;
        }

        @Override
        public void getMapAsync(zzar callback) {
            // the renderer hands the map over once it is ready, after the current message
            map.post(() -> {
                try {
                    callback.zzb(map.delegate);
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void onCreate(Bundle state) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDestroyView() {
        }

        @Override
        public void onEnterAmbient(Bundle state) {
        }

        @Override
        public void onExitAmbient() {
        }

        @Override
        public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle state) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSaveInstanceState(Bundle state) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * One map: its camera, the shapes on it and the listeners the app set. Listener calls are posted
     * to the main thread, as the renderer makes them.
     */
    public static final class StandInMap {
        /** Degrees of longitude the visible region spans at zoom 0. */
        static final double WORLD_SPAN = 360.0;

        LatLng target = new LatLng(0, 0);
        float zoom = 2f;
        private final Map<String, Object> listeners = new HashMap<>();
        private final List<Shape> markers = new ArrayList<>();
        private final List<Shape> polygons = new ArrayList<>();
        private final List<Shape> polylines = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        final IGoogleMapDelegate delegate;

        StandInMap() {
            delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(),
                    new Class[]{IGoogleMapDelegate.class}, this::onMapCall);
            synchronized (maps) {
                maps.add(this);
            }
        }

        void post(Runnable runnable) {
            handler.post(runnable);
        }

        public LatLng getTarget() {
            return target;
        }

        public float getZoom() {
            return zoom;
        }

        /** The tags of the markers on the map, in the order they were added. */
        public List<Object> markerTags() {
            List<Object> tags = new ArrayList<>();
            for (Shape marker : visible(markers)) {
                tags.add(marker.tag());
            }
            return tags;
        }

        public int polygonCount() {
            return visible(polygons).size();
        }

        public int polylineCount() {
            return visible(polylines).size();
        }

        /** Taps the first marker whose tag is the given object, as a finger on the map would. */
        public void tapMarker(Object tag) {
            for (Shape marker : visible(markers)) {
                if (marker.tag() == tag) {
                    // The listener's return value is ignored and nothing else happens; in Google
                    // Maps, a false return or no listener centres the camera on the marker and
                    // opens its info window.
                    fire("setOnMarkerClickListener", marker.proxy);
                    return;
                }
            }
            throw new IllegalArgumentException("no marker with tag " + tag);
        }

        /** Taps the polygon at the given index among those on the map. */
        public void tapPolygon(int index) {
            fire("setOnPolygonClickListener", visible(polygons).get(index).proxy);
        }

        /** Taps the polyline at the given index among those on the map. */
        public void tapPolyline(int index) {
            fire("setOnPolylineClickListener", visible(polylines).get(index).proxy);
        }

        /** Taps the map where there is no shape. */
        public void tapMap(LatLng latLng) {
            fire("setOnMapClickListener", latLng);
        }

        /** Moves the camera as a gesture would: move started (by gesture), moves, idle. */
        public void dragTo(LatLng latLng, float zoom) {
            fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
            setCamera(latLng, zoom);
        }

        void setCamera(LatLng latLng, float zoom) {
            this.target = latLng;
            this.zoom = Math.max(2f, Math.min(21f, zoom));
            fire("setOnCameraMoveListener");
            fire("setOnCameraIdleListener");
        }

        private static List<Shape> visible(List<Shape> shapes) {
            List<Shape> on = new ArrayList<>();
            for (Shape shape : shapes) {
                if (!shape.removed && !Boolean.FALSE.equals(shape.properties.get("Visible"))) {
                    on.add(shape);
                }
            }
            return on;
        }

        /** Calls the listener the app set with the given setter, if any, on the main thread. */
        private void fire(String setter, Object... args) {
            Object listener = listeners.get(setter);
            if (listener == null) {
                return;
            }
            post(() -> {
                try {
                    for (Method method : listener.getClass().getMethods()) {
                        if (method.getName().equals("zzb") && method.getParameterTypes().length == args.length) {
                            method.setAccessible(true);
                            method.invoke(listener, args);
                            return;
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            });
        }

        private VisibleRegion visibleRegion() {
            // Google Maps derives the visible region from the view's size and projection; here it
            // is a box around the target, so zoom 2 spans 90 degrees of longitude and 135 of
            // latitude.
            double lngSpan = WORLD_SPAN / Math.pow(2, zoom);
            double latSpan = lngSpan * 1.5;
            LatLng southwest = new LatLng(target.latitude - latSpan / 2, target.longitude - lngSpan / 2);
            LatLng northeast = new LatLng(target.latitude + latSpan / 2, target.longitude + lngSpan / 2);
            return new VisibleRegion(new LatLng(southwest.latitude, southwest.longitude),
                    new LatLng(southwest.latitude, northeast.longitude),
                    new LatLng(northeast.latitude, southwest.longitude),
                    new LatLng(northeast.latitude, northeast.longitude),
                    new LatLngBounds(southwest, northeast));
        }

        private Object onMapCall(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "getCameraPosition":
                    return new CameraPosition(target, zoom, 0f, 0f);
                case "moveCamera":
                    ((CameraMove) ObjectWrapper.unwrap((IObjectWrapper) args[0])).apply(this);
                    return null;
                // Animations jump to their end at once with a single move and idle, and any
                // duration or callback argument is ignored. A callback therefore never hears
                // onFinish, unlike in Google Maps.
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION);
                    ((CameraMove) ObjectWrapper.unwrap((IObjectWrapper) args[0])).apply(this);
                    return null;
                case "addMarker":
                    return add(markers, zzx.class, MARKER, markerProperties((MarkerOptions) args[0]));
                case "addPolygon":
                    return add(polygons, zzaa.class, POLYGON, polygonProperties((PolygonOptions) args[0]));
                case "addPolyline":
                    return add(polylines, zzad.class, POLYLINE, polylineProperties((PolylineOptions) args[0]));
                case "clear":
                    for (List<Shape> shapes : List.of(markers, polygons, polylines)) {
                        for (Shape shape : shapes) {
                            shape.removed = true;
                        }
                    }
                    return null;
                case "getUiSettings":
                    // Each getter answers false or the type's default until the matching setter
                    // runs on this object, while Google Maps starts gestures and the compass
                    // enabled.
                    return Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class[]{IUiSettingsDelegate.class},
                            new Properties(new HashMap<>()));
                case "getProjection":
                    return Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class[]{IProjectionDelegate.class},
                            (p, m, a) -> "getVisibleRegion".equals(m.getName()) ? visibleRegion() : objectMethod(p, m, a));
                case "getMapType":
                    // Always normal in this stub, since setMapType falls to the default branch and
                    // is dropped; Google Maps reports the type last set.
                    return GoogleMap.MAP_TYPE_NORMAL;
                case "getMaxZoomLevel":
                    return 21f;
                case "getMinZoomLevel":
                    return 2f;
                case "setMapStyle":
                case "setIndoorEnabled":
                case "useViewLifecycleWhenInFragment":
                    // Accepted with no effect, and setMapStyle reports success for any style,
                    // whereas Google Maps returns false for a style it cannot parse.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                default:
                    if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                        listeners.put(name, args[0]);
                        return null;
                    }
                    // Other calls, such as setting the padding or the my-location layer, have no
                    // effect here, and queries answer the return type's default.
                    return objectMethod(proxy, method, args);
            }
        }

        private Object add(List<Shape> shapes, Class<?> type, Map<String, String> names, Map<String, Object> properties) {
            Shape shape = new Shape(names, properties);
            shape.proxy = Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class[]{type}, shape);
            shapes.add(shape);
            return shape.proxy;
        }
    }

    /** The value a method of the Object or IInterface kind answers, or the type's default. */
    static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "stand-in " + method.getDeclaringClass().getSimpleName();
            default:
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                } else if (type == int.class) {
                    return 0;
                } else if (type == float.class) {
                    return 0f;
                }
                return null;
        }
    }

    /** Real-named delegates (UI settings): set/is/get pairs over a property map. */
    static class Properties implements InvocationHandler {
        final Map<String, Object> properties;

        Properties(Map<String, Object> properties) {
            this.properties = properties;
        }

        Object call(Object proxy, Method method, Object[] args, String name) {
            if (name.startsWith("set") && args != null && args.length == 1) {
                properties.put(name.substring(3), args[0]);
                return null;
            }
            String key = name.startsWith("is") ? name.substring(2) : name.startsWith("get") ? name.substring(3) : null;
            if (key != null && properties.containsKey(key)) {
                return properties.get(key);
            }
            return objectMethod(proxy, method, args);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return call(proxy, method, args, method.getName());
        }
    }

    /** A marker, polygon or polyline; its delegate's methods are read through the name table. */
    static final class Shape extends Properties {
        private static int nextId;
        private final Map<String, String> names;
        final String id = "s" + (nextId++);
        Object proxy;
        boolean removed;

        Shape(Map<String, String> names, Map<String, Object> properties) {
            super(properties);
            this.names = names;
        }

        Object tag() {
            Object tag = properties.get("Tag");
            return tag == null ? null : ObjectWrapper.unwrap((IObjectWrapper) tag);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = names.get(method.getName());
            if (name == null) {
                return objectMethod(proxy, method, args);
            }
            switch (name) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "getId":
                    return id;
                case "remove":
                    removed = true;
                    return null;
                case "getTag":
                    return properties.containsKey("Tag") ? properties.get("Tag") : ObjectWrapper.wrap(null);
                default:
                    // Mapped names that are neither a setter nor a stored property, such as
                    // showInfoWindow, do nothing, so isInfoWindowShown stays false, whereas Google
                    // Maps opens and reports the marker's info window.
                    return call(proxy, method, args, name);
            }
        }
    }

    static Map<String, Object> markerProperties(MarkerOptions options) {
        Map<String, Object> p = new HashMap<>();
        p.put("Position", options.getPosition());
        p.put("Title", options.getTitle());
        p.put("Snippet", options.getSnippet());
        p.put("Visible", options.isVisible());
        p.put("Alpha", options.getAlpha());
        p.put("ZIndex", options.getZIndex());
        p.put("Rotation", options.getRotation());
        p.put("Draggable", options.isDraggable());
        p.put("Flat", options.isFlat());
        return p;
    }

    static Map<String, Object> polygonProperties(PolygonOptions options) {
        Map<String, Object> p = new HashMap<>();
        p.put("Points", options.getPoints());
        p.put("Holes", options.getHoles());
        p.put("FillColor", options.getFillColor());
        p.put("StrokeColor", options.getStrokeColor());
        p.put("StrokeWidth", options.getStrokeWidth());
        p.put("Visible", options.isVisible());
        p.put("Clickable", options.isClickable());
        p.put("ZIndex", options.getZIndex());
        return p;
    }

    static Map<String, Object> polylineProperties(PolylineOptions options) {
        Map<String, Object> p = new HashMap<>();
        p.put("Points", options.getPoints());
        p.put("Color", options.getColor());
        p.put("Width", options.getWidth());
        p.put("Visible", options.isVisible());
        p.put("Clickable", options.isClickable());
        p.put("ZIndex", options.getZIndex());
        return p;
    }

    /** The SDK's names for the marker delegate's methods (as Marker calls them). */
    static final Map<String, String> MARKER = table(
            "zzA", "setZIndex", "zzB", "showInfoWindow", "zzC", "equals", "zzD", "isDraggable", "zzE", "isFlat",
            "zzF", "isInfoWindowShown", "zzG", "isVisible", "zzd", "getAlpha", "zze", "getRotation", "zzf", "getZIndex",
            "zzg", "hashCode", "zzh", "getTag", "zzi", "getPosition", "zzj", "getId", "zzk", "getSnippet", "zzl", "getTitle",
            "zzm", "hideInfoWindow", "zzn", "remove", "zzo", "setAlpha", "zzp", "setAnchor", "zzq", "setDraggable",
            "zzr", "setFlat", "zzs", "setIcon", "zzt", "setInfoWindowAnchor", "zzu", "setPosition", "zzv", "setRotation",
            "zzw", "setSnippet", "zzx", "setTag", "zzy", "setTitle", "zzz", "setVisible");

    /** The SDK's names for the polygon delegate's methods (as Polygon calls them). */
    static final Map<String, String> POLYGON = table(
            "zzA", "setZIndex", "zzB", "equals", "zzC", "isClickable", "zzD", "isGeodesic", "zzE", "isVisible",
            "zzd", "getStrokeWidth", "zze", "getZIndex", "zzf", "getFillColor", "zzg", "getStrokeColor",
            "zzh", "getStrokeJointType", "zzi", "hashCode", "zzj", "getTag", "zzk", "getId", "zzl", "getHoles",
            "zzm", "getPoints", "zzn", "getStrokePattern", "zzo", "remove", "zzp", "setClickable", "zzq", "setFillColor",
            "zzr", "setGeodesic", "zzs", "setHoles", "zzt", "setPoints", "zzu", "setStrokeColor", "zzv", "setStrokeJointType",
            "zzw", "setStrokePattern", "zzx", "setStrokeWidth", "zzy", "setTag", "zzz", "setVisible");

    /** The SDK's names for the polyline delegate's methods (as Polyline calls them). */
    static final Map<String, String> POLYLINE = table(
            "zzA", "setZIndex", "zzB", "equals", "zzC", "isClickable", "zzD", "isGeodesic", "zzE", "isVisible",
            "zzd", "getWidth", "zze", "getZIndex", "zzf", "getColor", "zzg", "getJointType", "zzh", "hashCode",
            "zzi", "getTag", "zzj", "getEndCap", "zzk", "getStartCap", "zzl", "getId", "zzm", "getPattern",
            "zzn", "getPoints", "zzo", "remove", "zzp", "setClickable", "zzq", "setColor", "zzr", "setEndCap",
            "zzs", "setGeodesic", "zzt", "setJointType", "zzu", "setPattern", "zzv", "setPoints", "zzw", "setStartCap",
            "zzx", "setTag", "zzy", "setVisible", "zzz", "setWidth");

    private static Map<String, String> table(String... pairs) {
        Map<String, String> table = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            table.put(pairs[i], pairs[i + 1]);
        }
        return Collections.unmodifiableMap(table);
    }
}
