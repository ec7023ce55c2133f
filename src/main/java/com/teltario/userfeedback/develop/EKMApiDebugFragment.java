/*
 * Shows a REST endpoint supplied by the hosting debug activity, lets the user edit the form
 * parameters sent to it, and displays the server's JSON reply. When the view is created, the
 * fragment reads the server URL and starts RestApiServerConnectionCheck. That task POSTs the
 * parameter set QueryParametersFactory picks for the URL and pretty-prints the reply into the
 * output view. The parameters dialog writes edited values back into that same parameter object and
 * reruns the check.
 */
package com.teltario.userfeedback.develop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.teltario.userfeedback.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiDebugFragment extends Fragment {
    private static final String TAG = "RestApiPageFragment";

    /**
     * Stays null unless the host is EKMApiDebugActivity; view setup then reports an invalid server
     * and sends nothing. The background task reads it to build the URL and to pick the parameter
     * set.
     */
    String mRestApiServer = null;

    private TextView mRestApiServerTextView = null;
    private TextView mRestApiServerStatusTextView = null;
    private TextView mRestApiResponseTextView = null;
    private Button mChangeParametersButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rest_api_page, container, false);

        Activity activity = getActivity();
        if (activity instanceof EKMApiDebugActivity) {
            mRestApiServer = ((EKMApiDebugActivity) activity).getCurrentRestApiServer();
        }
        mRestApiServerTextView = (TextView) view.findViewById(R.id.rest_api_server);
        mRestApiServerStatusTextView = (TextView) view.findViewById(R.id.rest_api_server_status);
        mRestApiResponseTextView = (TextView) view.findViewById(R.id.rest_api_output);
        mChangeParametersButton = (Button) view.findViewById(R.id.rest_api_change_parameters);

        mChangeParametersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Known endpoints share one instance per class, so values set here are the ones
                // the next request sends. An unrecognised URL gets a new empty set on each call.
                QueryParameters qp = QueryParametersFactory.getObject(getActivity(), mRestApiServer);
                // This is qp's live map, not a copy; it is read below only after the dialog is
                // shown.
                final Map<String, Object> currentParameters = qp.getCurrentParameters();
                final View promptsView = getActivity().getLayoutInflater().inflate(R.layout.rest_api_parameters, null);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("Query parameters")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Parameter names come back from each EditText's hint, so
                                        // the pairs are rebuilt from the container's children
                                        // rather than from currentParameters.
                                        LinearLayout scrollView = (LinearLayout) ((AlertDialog) dialog).findViewById(R.id.rest_api_parameters_container);
                                        if (scrollView != null) {
                                            int count = scrollView.getChildCount();
                                            for (int i = 0; i < count; i++) {
                                                View v = scrollView.getChildAt(i);
                                                if (v instanceof EditText) {
                                                    String key = ((EditText) v).getHint().toString();
                                                    Editable value = ((EditText) v).getText();
                                                    Log.v(TAG, "View " + key + ": " + value.toString());
                                                    // The Editable is stored as the map value and its
                                                    // text is saved to preferences; an empty field sets
                                                    // the key to null and removes the preference.
                                                    qp.setParameter(key, value);
                                                }
                                            }
                                            // Resends the request with the edited values; this
                                            // only runs when the container was found.
                                            new RestApiServerConnectionCheck(EKMApiDebugFragment.this).execute();
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .create();
                // The container is looked up only after show(), once the dialog's content,
                // including promptsView, is in place.
                dialog.setView(promptsView);
                dialog.show();
                // Clearing these flags and asking for a visible input state lets the soft keyboard
                // open for EditTexts that are added after the dialog was created.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                LinearLayout scrollView = (LinearLayout) dialog.findViewById(R.id.rest_api_parameters_container);
                if (scrollView != null) {
                    // One EditText per parameter, with the key as hint; a null value leaves the
                    // field empty so only the hint shows.
                    for (Map.Entry<String, Object> e : currentParameters.entrySet()) {
                        EditText editText = new EditText(getActivity());
                        editText.setHint(e.getKey().toString());
                        if (e.getValue() != null)
                            editText.setText(e.getValue().toString());
                        scrollView.addView(editText);
                    }
                }
            }
        });

        // A null server is shown as "null" in the URL label.
        updateRestApiServer(mRestApiServer);
        if (mRestApiServer == null)
            updateRestApiServerStatus("Invalid server!");
        else
            new RestApiServerConnectionCheck(EKMApiDebugFragment.this).execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateRestApiServer(String rest_api_server) {
        if (mRestApiServerTextView != null)
            mRestApiServerTextView.setText("Rest API URL:\n" + rest_api_server);
    }

    final void updateRestApiServerStatus(String rest_api_server_status) {
        if (mRestApiServerStatusTextView != null)
            mRestApiServerStatusTextView.setText("Status:\n" + rest_api_server_status);
    }

    final void updateRestApiResponse(String rest_api_output) {
        if (mRestApiResponseTextView != null) {
            StringBuilder sb = new StringBuilder(rest_api_output);
            mRestApiResponseTextView.setText(sb.toString());
        }
    }

    private void appendRestApiResponse(String key, Object value) {
        appendRestApiResponse(key + ":" + value.toString());
    }

    /**
     * The newline is added only when the view already holds text, so the first entry has no
     * leading blank line.
     */
    private void appendRestApiResponse(String rest_api_output) {
        if (mRestApiResponseTextView != null) {
            StringBuilder sb = new StringBuilder(mRestApiResponseTextView.getText());
            if (sb.length() > 0) sb.append("\n");
            sb.append(rest_api_output);
            mRestApiResponseTextView.setText(sb.toString());
        }
    }

    /**
     * A new task is built for each check, since an AsyncTask runs once. The result is true only
     * when the POST succeeds and the reply parses as a JSON object.
     */
    class RestApiServerConnectionCheck extends AsyncTask<Void, Long, Boolean> {
        private final EKMApiDebugFragment fragment;
        /**
         * Reset at the start of each run in doInBackground and read afterwards in onPostExecute on
         * the UI thread.
         */
        private JSONObject mJsonObject = null;
        private String mJsonString = null;

        RestApiServerConnectionCheck(EKMApiDebugFragment context) {
            this.fragment = context;
        }

        @Override
        protected void onPreExecute() {
            fragment.updateRestApiServerStatus("Server connection checking...");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            URL url;

            mJsonObject = null;
            mJsonString = null;
            try {
                url = new URL(fragment.mRestApiServer);
            } catch (MalformedURLException e) {
                // doInBackground is off the UI thread, so this update is posted to it. The false
                // result then makes onPostExecute replace it with "Server connection failed!".
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragment.updateRestApiServerStatus("Malformed server url!");
                    }
                });
                e.printStackTrace();
                return false;
            }
            Log.v(TAG, "Check " + url);

            QueryParameters qp = QueryParametersFactory.getObject(fragment.getActivity(), fragment.mRestApiServer);
            // Builds a form body such as Page=2&Language=en from the non-null values, in HashMap
            // iteration order.
            String query = qp.toString();
            Log.v(TAG, "Query " + query);
            byte[] postData = query.getBytes(StandardCharsets.UTF_8);
            // Content-Length is the UTF-8 byte count of the body.
            int postDataLength = postData.length;

            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                // A 3xx reply is not followed; its body is read as is and fails the check unless
                // it parses as a JSON object.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setUseCaches(false);
                // For error status codes, getInputStream throws an IOException, and the catch
                // below turns it into a false result.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.close();
                Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                int c;
                StringBuilder sb = new StringBuilder();
                for (c = in.read(); c != -1; c = in.read())
                    sb.append((char) c);
                in.close();
                conn.disconnect();
                mJsonString = sb.toString();
                Log.v(TAG, mJsonString);
                // A top-level array or plain text throws JSONException and gives false; for
                // display, onPostExecute parses mJsonString again with Gson.
                mJsonObject = new JSONObject(sb.toString());
            } catch (IOException e) {
                Log.e(TAG, "Exception while connect server:", e);
                return false;
            } catch (JSONException je) {
                Log.e(TAG, "Exception while parsing output:", je);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                fragment.updateRestApiServerStatus("Server connection ok!");
                // On a true result this is already set, because it is assigned before the parse
                // that decides the result.
                if (mJsonString != null) {
                    // serializeNulls keeps fields whose value is null in the pretty output.
                    Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                    JsonElement element = new JsonParser().parse(mJsonString);
                    String prettyJson = gson.toJson(element);
                    Log.v(TAG, prettyJson);
                    fragment.updateRestApiResponse(prettyJson);
                }
            } else {
                fragment.updateRestApiServerStatus("Server connection failed!");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reads 4096-byte chunks until the stream ends and decodes each chunk separately with the
     * platform default charset; the stream is left open.
     */
    public static String readStream(InputStream is) throws IOException {
        StringBuffer buffer = new StringBuffer();
        byte[] bytes = new byte[4096];
        for(int read;
            (read = is.read(bytes)) != (-1);)
            buffer.append(new String(bytes, 0, read));
        return buffer.toString();
    }
}
