/*
 * Base class for backend API requests on Volley: subclasses give a path, method, auth types and an
 * optional body or query parameters, and this class builds the URL, headers and retry policy and
 * turns responses into typed results. The URL is the configured server address plus API path, both
 * read once in a static block, followed by getPath() and an encoded query string. Responses with a
 * JSON content type are deserialized into the subclass's generic type argument, and image
 * responses become Bitmaps. Results go to the IResponseListener given at construction, which also
 * receives errors as Volley's error listener.
 */
package com.gartenex.android.core.managers.backend.network.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.gartenex.android.core.CommonApplication;
import com.gartenex.android.core.common.serializer.JSON;
import com.gartenex.android.core.managers.authentication.AuthType;
import com.gartenex.android.core.managers.backend.network.GORetryPolicy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAPIRequest<T> extends Request<T> {

    private static final String TAG = AbstractAPIRequest.class.getSimpleName();

    /**
     * The outgoing Accept header and the JSON branch of response parsing both use this value, and
     * parsing matches it as a prefix, so 'application/json; charset=utf-8' also counts as JSON.
     */
    public final static String                     CONTENT_TYPE_JSON     = String.format("application/json");
    private final static String                    CONTENT_CHARSET       = "UTF-8";
    private static final String                    CONTENT_TYPE          = "Content-Type";
    private static final String                    ACCEPT                = "Accept";

    /**
     * These are static and set once when the class loads, so every request shares them and
     * getUrl() does not see configuration changes made later.
     */
    private static String                          sServerAddress;
    private static String                          sApiPath;

    /**
     * Each request has its own serializer, used both to read responses and to write bodies through
     * toJSON.
     */
    private JSON                                   sJson                 = new JSON();

    /**
     * Holds headers from addHeader, and getHeaders() merges into this same map, so entries build
     * up across calls and a later put replaces an earlier one with the same name.
     */
    private final Map<String, String>              mHeaders              = new HashMap<>();

    private final IResponseListener<T>             mListener;

    public AbstractAPIRequest(IResponseListener<T> listener) {
        // The URL is null here because getUrl() is overridden to compute it. GET is only the
        // starting method, since subclasses override getMethod().
        super(Request.Method.GET, null, listener);
        // Every request starts with the 30 s timeout, one retry and no retry on auth failure.
        setRetryPolicy(new GORetryPolicy());
        mListener = listener;
    }

    static {
        // This runs when the class is first loaded, so the application context and its service
        // configuration must already exist before any request class is used.
        sServerAddress = CommonApplication.getAppContext().getServiceConfiguration().getServerAddress();
        sApiPath = CommonApplication.getAppContext().getServiceConfiguration().getApiEndpoint();
    }

    @Override
    public String getUrl() {
        // For example, server 'S', API path '/v1', path '/User/CreateUser' and parameters {a=b}
        // give 'S/v1/User/CreateUser?a=b'.
        return sServerAddress + sApiPath + getPath() + buildQuery();
    }

    /**
     * build the request path, e.g. /path1/path2/pathN
     * @return request path
     */
    protected abstract String getPath();

    /**
     * return the AuthTypes indicating whether this request is available and how it will be authenticated
     * @return authtypes
     */
    public EnumSet<AuthType> getAuthType() {
        return EnumSet.of(AuthType.NONE);
    }

    /**
     * merge the default and additional headers into the request headers and return the complete headers map
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Base headers go in first and additional ones second, so getAdditionalHeaders() wins on a
        // name clash. Headers from addHeader stay unless one of these uses the same name.
        mHeaders.putAll(super.getHeaders());
        mHeaders.putAll(getAdditionalHeaders());
        return mHeaders;
    }

    public void addHeader(String header, String value) {
        mHeaders.put(header, value);
    }

    /**
     * Override this method if you need to set further header values.
     * @return additional headers
     */
    protected Map<String, String> getAdditionalHeaders() {
        // A subclass that overrides this loses the Accept header unless it puts that header in its
        // own map.
        Map<String, String> params = new HashMap<>();
        params.put(ACCEPT, CONTENT_TYPE_JSON);
        return params;
    }

    public IResponseListener<T> getResponseListener() {
        return mListener;
    }

    private String buildQuery() {
        Map<String, String> parameters = getQueryParameters();
        // With no parameters there is no '?' at all, so the URL ends with the path.
        if (parameters.size() == 0) {
            return "";
        }

        StringBuilder query = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // For {q=a b, n=1} this builds '?q=a+b&n=1'. The order follows the map's iteration,
            // and URLEncoder turns spaces into '+'.
            query.append(first ? "?" : "&");
            first = false;
            try {
                query.append(URLEncoder.encode(parameter.getKey(), CONTENT_CHARSET));
                query.append("=");
                query.append(URLEncoder.encode(parameter.getValue(), CONTENT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }

        return query.toString();
    }

    protected Map<String, String> getQueryParameters() {
        return Collections.emptyMap();
    }

    @Override
    protected void deliverResponse(T response) {
        IResponseListener<T> listener = mListener;
        if (listener != null) {
            listener.onSuccessResponse(response);
        } else {
            // With no listener, the parsed result is only logged.
            Log.w(TAG, "no response listener defined to deliver " + response);
        }

    }

    /**
     * Parses the raw network response. This method will be called from a worker thread.
     * @param response
     *            Response from the network
     * @return The parsed response, or an error response if parsing failed
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are parsed before the content check, so empty responses also carry their
        // cache entry.
        Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
        try {
            // A missing Content-Type or a 204 gives a successful null result, which is the only
            // way the Void-typed requests get a success without parsing.
            if (!response.headers.containsKey(CONTENT_TYPE) || response.statusCode == 204) {
                // no type or no content
                return Response.success(null, cache);
            } else {
                return parseWithContentType(response, cache);
            }
        } catch (IOException e) {
            // Only an IOException from deserialization becomes a VolleyError here. An
            // IllegalStateException for an unknown type is not caught.
            return Response.error(new VolleyError("unable to parse network response", e));
        }
    }

    @SuppressWarnings("unchecked")
    private Response<T> parseWithContentType(NetworkResponse response, Cache.Entry cache) throws IOException {
        Class<T> type = getResponseType();
        String contentType = response.headers.get(CONTENT_TYPE);
        if (contentType.startsWith(CONTENT_TYPE_JSON)) {
            T json = sJson.deserialize(response.data, type);
            return Response.success(json, cache);
        } else if (contentType.startsWith("image/")) {
            // With isAssignableFrom, a request typed as Bitmap or as one of its supertypes, such
            // as Object, accepts the decoded image.
            if (type.isAssignableFrom(Bitmap.class)) {
                // decodeByteArray returns null for bytes it cannot decode, and that null is
                // delivered as a success.
                Bitmap image = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return Response.success((T)image, cache);
            } else {
                throw new IllegalStateException("got an image response, but request wanted a " + type);
            }
        } else {
            throw new IllegalStateException("don't know how to parse " + contentType );
        }
    }

    protected Class<T> getResponseType() {
        // T is read from the direct superclass's type argument, so this only works for a class
        // that extends AbstractAPIRequest<X> directly with X a plain class. For example,
        // PostCreateUserRequest yields UserAuthenticationToken. A deeper subclass or a
        // parameterized X makes a cast here fail.
        ParameterizedType typeArguments = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class) typeArguments.getActualTypeArguments()[0];
    }

    protected byte[] toJSON(Object object) {
        try {
            return sJson.serialize(object);
        } catch (IOException e) {
            // A serialization failure comes out of getBody() as an unchecked exception.
            throw new IllegalStateException("cannot serialize " + object + " to json", e);
        }
    }

    public static boolean isAPIRequest(Request<?> request) {
        // Matches only the server-address prefix, not the API path, and relies on the static block
        // having run.
        return request.getUrl().startsWith(sServerAddress);
    }
}
