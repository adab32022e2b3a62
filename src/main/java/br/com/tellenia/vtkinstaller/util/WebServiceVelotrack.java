/*
 * Keeps three upload queues (installer orders, installer tests and order-item photos) in memory,
 * mirrors each one as a JSON array in its own SharedPreferences file, and drains them to the HTTP
 * API with Volley. The queues are loaded when the singleton is first built. The update methods
 * append to them and save them. A background loop started by iniciaThreadGravaOrders sends the
 * head of each queue, one request per queue at a time, and the success listeners remove that head
 * and save the queue again. The other methods (register, confirm, resend code, profile save, order
 * and item fetch, device-model info) each send one request and report the result through a Handler
 * message or a callback. All queue access shares one monitor, this object.
 */
package br.com.tellenia.vtkinstaller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderPhoto;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xdroid.toaster.Toaster;

/**
 * Built only by getInstance, so every queue, in-flight marker and handler below lives in a single
 * shared object.
 */
public class WebServiceVelotrack {

    /**
     * Set once by getInstance, which creates the object and loads the stored queues on first use.
     */
    private static WebServiceVelotrack instance;
    RequestQueue requestQueue;
    /**
     * The base address comes from the vtk.host system property, falling back to the default given
     * here, and is put into each template below through String.format.
     */
    private String HOST = System.getProperty("vtk.host", "https://api.trackapp.example/api/index.php");
    /**
     * Each template holds one %s that takes HOST. For example, URL_REGISTER becomes HOST followed
     * by /installer-register.
     */
    private String URL_REGISTER = "%s/installer-register";
    private String URL_GETORDERS = "%s/installer-getorders";
    private String URL_GETORDERITEMS = "%s/installer-getorderitems";
    private String URL_RESEND = "%s/installer-resend";
    private String URL_CONFIRM = "%s/installer-confirm";
    private String URL_PUTORDER = "%s/installer-putorder";
    private String URL_PUTTESTE = "%s/installer-putinstallertest";
    private String URL_PUTINSTALLER = "%s/installer-putinstaller";
    private String URL_PUTORDERPHOTO = "%s/installer-putorderitemphoto";
    private String URL_PARAMS = "%s/installer-deviceparams?code=";
    private String URL_COMMANDS = "%s/installer-devicecommands?code=";
    private String URL_INFO = "%s/installer-devicemodel";
    /**
     * Socket timeout in milliseconds for the first attempt of every request. Each request pairs it
     * with one retry, and since DEFAULT_BACKOFF_MULT is 1 the retry waits 15000 + 15000 × 1 =
     * 30000 ms.
     */
    private int TIMEOUT = 15000;
    private String BROWSER = "Android";
    private String USER_AGENT = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";
    /**
     * UI handlers that receive result Messages. Each is null until its setter runs. The profile,
     * confirm and item handlers are checked for null before use, but the register and orders
     * handlers are not.
     */
    private Handler mProfileHandler;
    private Context context;
    private Handler mRegisterHandler;
    private Handler mItensOrdersHandler;
    private Handler mOrdersHandler;
    private Handler mConfirmHandler;
    /**
     * Pending uploads in FIFO order. Index 0 is the item the send loop picks next, or the one it
     * is sending now, and the success listeners remove index 0. Guarded by this object's monitor.
     */
    private ArrayList<InstallerOrder> listaOrdersGravar = new ArrayList<>();
    private ArrayList<InstallerTest> mListaInstallerTestGravar = new ArrayList<>();
    private ArrayList<InstallerOrderPhoto> mListaInstallerOrderPhotoGravar = new ArrayList<>();
    /**
     * One preferences file per queue, opened in getInstance before the queues are loaded from
     * them.
     */
    private SharedPreferences sharedpreferencesOrders;
    private SharedPreferences sharedpreferencesTeste;
    private SharedPreferences sharedpreferencesOrderPhotos;
    /**
     * In-flight markers, one per queue. Null means the queue is idle. A non-null value is the list
     * head being sent. The send loop sets them under the lock, and the Volley listeners clear
     * them. They are volatile because the error listeners clear them without taking the lock.
     */
    private volatile InstallerOrder installerOrderGravando = null;
    private volatile InstallerTest mInstallerTestGravando = null;
    private volatile InstallerOrderPhoto mInstallerOrderPhotoGravando = null;

    /**
     * Notified by saveNewOrder, and only when the server answers with a JSON object.
     */
    public interface NewOrderCallback {
        void finished();
    }

    /**
     * Receives the parsed data object from getInfo, delivered through a Handler on the main
     * looper.
     */
    public interface InfoCallback {
        void receiveCommands(DataInfo dataInfo);
    }

    /**
     * Only stores the context. The request queue, preferences and queued items are attached
     * afterwards by getInstance.
     */
    private WebServiceVelotrack(Context context) {

        this.context = context;
        Log.i("trackapp", "instance of " + this.context.toString());
    }

    public void setProfileHandler(Handler handler) {
        mProfileHandler = handler;
    }

    public Handler getRegisterHandler() {
        return mRegisterHandler;
    }

    public void setRegisterHandler(Handler registerHandler) {
        this.mRegisterHandler = registerHandler;
    }

    public void setItensOrdersHandler(Handler itensOrdersHandler) {
        this.mItensOrdersHandler = itensOrdersHandler;
    }

    public void setOrdersHandler(Handler ordersHandler) {
        this.mOrdersHandler = ordersHandler;
    }

    public void setConfirmHandler(Handler confirmHandler) {
        this.mConfirmHandler = confirmHandler;
    }

    /**
     * Lazy singleton. Only the first caller's context is kept, and the contexts passed on later
     * calls are ignored. The request queue and the preferences are in place before the queues are
     * loaded, because the loaders read those preferences.
     */
    public static WebServiceVelotrack getInstance(Context context) {

        if (instance == null) {

            instance = new WebServiceVelotrack(context);
            // One request queue, with its dispatcher threads, serves every request.
            instance.requestQueue = Volley.newRequestQueue(context);
            // The queues are read back from these files, so items saved before a restart are sent
            // again once the send loop runs.
            instance.sharedpreferencesOrders = context.getSharedPreferences("listaOrdersGravar", Context.MODE_PRIVATE);
            instance.sharedpreferencesTeste = context.getSharedPreferences("listaTesteGravar", Context.MODE_PRIVATE);
            instance.sharedpreferencesOrderPhotos = context.getSharedPreferences("listaOrderPhotosGravar", Context.MODE_PRIVATE);
            // Each loader leaves its list empty when its key was never written.
            instance.carregaListaGravarOrdersPreferencias();
            instance.carregaListaGravarTestePreferencias();
            instance.carregaListaGravarOrderPhotosPreferencias();
        }
        return instance;
    }

    /**
     * Starts a new endless thread on every call. Every 10 seconds it gives each of the three
     * queues a chance to send its head, if that queue has nothing in flight. Example: with three
     * orders queued and every send succeeding, they go out on three separate ticks, at least 10 s
     * apart, because the marker clears only when the response arrives.
     */
    public void iniciaThreadGravaOrders() {
        new Thread(new Runnable() {
            public void run() {
                // There is no exit condition. An interrupt is only logged, and the loop goes on
                // sleeping and sending.
                while (true) {

                    try {
                        // Sleeping first means the first upload happens no sooner than 10 s after
                        // the thread starts.
                        Thread.sleep(10000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // The lists are shared with the listeners and the update methods, which
                    // change them under the same lock.
                    synchronized (WebServiceVelotrack.this) {
                        // While a send is pending the queue is skipped, so each queue has at most
                        // one request in flight and items leave in order.
                        if (installerOrderGravando == null) {
                            if (listaOrdersGravar.size() > 0) {
                                Log.d(AppUtil.getTag(), "Thread de gravacao vai gravar orders no servidor");
                                // The marker is the same object as index 0, and success later
                                // removes index 0 blindly. This relies on nothing else removing or
                                // reordering the head while the request is pending.
                                installerOrderGravando = listaOrdersGravar.get(0);
                                gravaOrderServidor();
                            }
                        } else {
                            Log.d(AppUtil.getTag(), "Thread de gravando orders");
                        }
                        if (mInstallerTestGravando == null) {
                            if (mListaInstallerTestGravar.size() > 0) {
                                Log.d(AppUtil.getTag(), "Thread de gravacao vai gravar teste no servidor");
                                mInstallerTestGravando = mListaInstallerTestGravar.get(0);
                                gravaTesteServidor();
                            }
                        } else {
                            Log.d(AppUtil.getTag(), "Thread de gravando teste");
                        }
                        if (mInstallerOrderPhotoGravando == null) {
                            if (mListaInstallerOrderPhotoGravar.size() > 0) {
                                Log.d(AppUtil.getTag(), "Thread de gravacao vai gravar foto no servidor");
                                mInstallerOrderPhotoGravando = mListaInstallerOrderPhotoGravar.get(0);
                                gravaOrderPhoto();
                            }
                        } else {
                            Log.d(AppUtil.getTag(), "Thread de gravando orderphoto");
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Sends installerOrderGravando, the queue head set by the send loop under the lock. Success
     * dequeues it and saves the queue. Failure only clears the marker, so the same head is retried
     * on a later tick.
     */
    private void gravaOrderServidor() {

        String url = String.format(URL_PUTORDER, HOST);
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObjectGravarOrder = null;
        // The current app_instance from the stored installer is written onto the queued order
        // object itself before serialization.
        Installer installer = (Installer.carregaPreferencias(this.getContext()));

        Log.d(AppUtil.getTag(), "Url para gravacao order=" + url);
        installerOrderGravando.setApp_instance(installer.getApp_instance());

        try {
            // This path serializes with Gson. saveNewOrder and the preferences writer serialize
            // orders with Jackson.
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            String json = gson.toJson(installerOrderGravando);
            jsonObjectGravarOrder = new JSONObject(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        //Montagem da requisição
        Log.d(AppUtil.getTag(), "JsonGravaOrder= " + jsonObjectGravarOrder);
        // If building the JSON failed, the body is null and the request is queued with no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjectGravarOrder,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(AppUtil.getTag(), " respok do grava order=" + response.toString());
                        // Volley delivers responses on the main thread, so this waits for the
                        // monitor if the send loop or an update method is holding it.
                        synchronized (WebServiceVelotrack.this) {
                            // Removes by position, relying on the head still being the item that
                            // was sent.
                            listaOrdersGravar.remove(0);
                            gravaListaGravarOrdersPreferencias();
                            installerOrderGravando = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Toaster.toast("Erro gravacao1=" + networkResponse.statusCode);
                    Log.e(AppUtil.getTag(), "Error Volley. gravaorder0 resp=" + networkResponse.statusCode);
                } else {
                    Toaster.toast("Erro gravacao2=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Erro Volley gror1" + error.getMessage() + error.toString());
                }
                // Only the marker is cleared. The order stays at index 0, so the next tick sends
                // it again. This repeats until the server accepts it.
                installerOrderGravando = null;
            }
        });

        // Volley's own retry makes at most two attempts per send, on top of the send loop
        // resending the head after a failure.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends one order straight away, outside the queues. The order is stamped with app_instance
     * and status "N". The callback runs only when the server responds successfully. On failure
     * there is just a toast and a log, and the order is not kept for a later retry.
     */
    public void saveNewOrder(InstallerOrder order, NewOrderCallback callback) {

        String url = String.format(URL_PUTORDER, HOST);
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObjectGravarOrder = null;
        Installer installer = (Installer.carregaPreferencias(this.getContext()));

        order.setApp_instance(installer.getApp_instance());
        order.setStatus("N");

        try {
            // Serialized with Jackson. If this fails, the request goes out with no body.
            jsonObjectGravarOrder = new JSONObject(mapper.writeValueAsString(order));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        //Montagem da requisição
        Log.d(AppUtil.getTag(), "JsonGravaOrder= " + jsonObjectGravarOrder);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjectGravarOrder,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.finished();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Toaster.toast("Erro gravacao1=" + networkResponse.statusCode);
                    Log.e(AppUtil.getTag(), "Error Volley. gravaorder0 resp=" + networkResponse.statusCode);
                } else {
                    Toaster.toast("Erro gravacao2=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Erro Volley gror1" + error.getMessage() + error.toString());
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Same flow as gravaOrderServidor for the head of the test queue. Success removes index 0 and
     * saves the queue. Failure clears only the marker, so the head is retried on the next tick.
     */
    private void gravaTesteServidor() {

        String url = String.format(URL_PUTTESTE, HOST);
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObjectGravarTeste = null;

        Log.d(AppUtil.getTag(), "Url para gravacao teste=" + url);

        try {
            // Unlike orders and photos, no installer data is stamped onto tests here. The object
            // is sent as queued.
            jsonObjectGravarTeste = new JSONObject(mapper.writeValueAsString(mInstallerTestGravando));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        //Montagem da requisição
        Log.d(AppUtil.getTag(), "JsonGravaTeste= " + jsonObjectGravarTeste);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjectGravarTeste,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(AppUtil.getTag(), " respok do grava teste=" + response.toString());
                        synchronized (WebServiceVelotrack.this) {
                            // Removes by position, matching the head that the send loop assigned
                            // to mInstallerTestGravando.
                            mListaInstallerTestGravar.remove(0);
                            gravaListaGravarTestePreferencias();
                            mInstallerTestGravando = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Toaster.toast("Erro gravacao3=" + networkResponse.statusCode);
                    Log.e(AppUtil.getTag(), "Error Volley. gravatest0 resp=" + networkResponse.statusCode);
                } else {
                    Toaster.toast("Erro gravacao4=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Erro Volley gravtest" + error.getMessage() + error.toString());
                }
                // Clearing without the lock is visible to the send loop because the field is
                // volatile.
                mInstallerTestGravando = null;
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the head of the photo queue, with the same dequeue-on-success and retry-on-next-tick
     * rules as the other two queues. The photo already carries app_instance and idinstaller when
     * it was loaded from preferences, though not when it was added through updateOrderItemPhoto.
     */
    private void gravaOrderPhoto() {

        String url = String.format(URL_PUTORDERPHOTO, HOST);
        ObjectMapper mapper = new ObjectMapper();
        JSONObject jsonObjectGravarOrderPhoto = null;

        Log.d(AppUtil.getTag(), "Url para gravacao orderphoto=" + url);

        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            // Serialized with Gson, while the queue is saved to preferences with Jackson.
            String json = gson.toJson(mInstallerOrderPhotoGravando);
            jsonObjectGravarOrderPhoto = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Montagem da requisição
        Log.d(AppUtil.getTag(), "JsonGravaOrderPhoto= " + jsonObjectGravarOrderPhoto);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjectGravarOrderPhoto,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(AppUtil.getTag(), " respok do grava Orderphoto=" + response.toString());
                        synchronized (WebServiceVelotrack.this) {
                            // Index 0 is the item that was sent, because only the send loop takes
                            // items off the head and it waits for this response first.
                            mListaInstallerOrderPhotoGravar.remove(0);
                            gravaListaGravarOrderPhotosPreferencias();
                            mInstallerOrderPhotoGravando = null;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Toaster.toast("Erro gravacao5=" + networkResponse.statusCode);
                    Log.e(AppUtil.getTag(), "Error Volley. gravaorderphoto resp=" + networkResponse.statusCode);
                } else {
                    Toaster.toast("Erro gravacao6=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Erro Volley gravaorderphoto" + error.getMessage() + error.toString());
                }
                mInstallerOrderPhotoGravando = null;
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Saves the installer profile on the server and reports the outcome to mProfileHandler as
     * MSGPROFILE_GRAVA_INSTALLER_OK or MSGPROFILE_GRAVA_INSTALLER_ERRO, with a ready-made text in
     * obj. Nothing is queued, so a failure is not retried.
     */
    public void gravaInstaller(Installer installer) {

        String url = String.format(URL_PUTINSTALLER, HOST);
        ObjectMapper mapper = new ObjectMapper();

        JSONObject jsonObjectGravarInstaller = null;
        Log.d(AppUtil.getTag(), "Url para gravacao do instalador=" + url);

        try {
            // Serialized with Jackson. A JSONException or JsonProcessingException here leaves the
            // object null.
            jsonObjectGravarInstaller = new JSONObject(mapper.writeValueAsString(installer));
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        //Montagem da requisição
        // Calls toString without a null check, so if Jackson serialization failed above this line
        // throws before any request is queued.
        Log.d(AppUtil.getTag(), "JsonGravaInstaller= " + jsonObjectGravarInstaller.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObjectGravarInstaller,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(AppUtil.getTag(), " respok do grava installer=" + response.toString());
                        // If no profile handler is set, the result is dropped without notice.
                        Message msg = new Message();
                        msg.what = Constants.MSGPROFILE_GRAVA_INSTALLER_OK;
                        msg.obj = "Gravação OK!!!";
                        if (mProfileHandler != null) {
                            mProfileHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e(AppUtil.getTag(), "Error Volley. gravatest0 resp=" + networkResponse.statusCode);
                } else {
                    Log.e(AppUtil.getTag(), "Erro Volley gravtest" + error.getMessage() + error.toString());
                }
                // Any error, whether an HTTP status, a timeout or a parse failure, produces the
                // same error text.
                Message msg = new Message();
                msg.what = Constants.MSGPROFILE_GRAVA_INSTALLER_ERRO;
                msg.obj = "Erro na gravação das preferências. Verifique a conexão internet e tente novamente.";
                if (mProfileHandler != null) {
                    mProfileHandler.sendMessage(msg);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Replaces the whole order queue with the array's contents. The clear happens first, so an
     * array that fails partway leaves only the items read so far. Example: with three elements
     * where the second fails Jackson mapping, the queue ends up holding the first and the third.
     */
    public synchronized void carregaListaGravarOrdersDoJsonArray(JSONArray jsonArray) {
        ObjectMapper mapper = new ObjectMapper();
        // The method is synchronized, so the send loop never sees the list half rebuilt.
        listaOrdersGravar.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element has to be a JSON object for this cast.
                JSONObject arq = (JSONObject) jsonArray.get(i);
                InstallerOrder order = null;

                if (arq != null) {

                    try {

                        // An IOException from Jackson skips only this element. A JSONException
                        // from get ends the whole loop through the outer catch.
                        order = mapper.readValue(arq.toString(), InstallerOrder.class);
                        listaOrdersGravar.add(order);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when the array itself cannot be read. The items added up to that point stay
            // queued.
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as for orders, applied to the test queue. Elements are mapped with Jackson and
     * bad ones are skipped.
     */
    public synchronized void carregaListaGravarTesteDoJsonArray(JSONArray jsonArray) {
        ObjectMapper mapper = new ObjectMapper();
        mListaInstallerTestGravar.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject arq = (JSONObject) jsonArray.get(i);
                InstallerTest test = null;

                if (arq != null) {

                    try {

                        test = mapper.readValue(arq.toString(), InstallerTest.class);
                        mListaInstallerTestGravar.add(test);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild as for orders, except that each photo is also stamped with the current
     * installer's app_instance and idinstaller from preferences, so photos saved under an earlier
     * identity are sent with the present one.
     */
    public synchronized void carregaListaGravarOrderPhotosDoJsonArray(JSONArray jsonArray) {
        ObjectMapper mapper = new ObjectMapper();
        mListaInstallerOrderPhotoGravar.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject arq = (JSONObject) jsonArray.get(i);
                InstallerOrderPhoto photo = null;

                if (arq != null) {

                    try {

                        photo = mapper.readValue(arq.toString(), InstallerOrderPhoto.class);
                        // The installer is reloaded for every element. All photos in one load get
                        // the same stored values.
                        Installer installer = Installer.carregaPreferencias(context);
                        photo.setApp_instance(installer.getApp_instance());
                        photo.setIdinstaller(installer.getIdinstaller());
                        mListaInstallerOrderPhotoGravar.add(photo);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the order queue saved by gravaListaGravarOrdersPreferencias. A missing key leaves the
     * list as it is, and a malformed string is logged and ignored.
     */
    public void carregaListaGravarOrdersPreferencias() {

        try {
            // Null is the default, so a file that was never written skips the rebuild completely.
            String pref1 = sharedpreferencesOrders.getString("ListaGravarOrders", null);
            if (pref1 != null) {

                Log.d(AppUtil.getTag(), "pref1=" + pref1);
                JSONArray jsonArray = new JSONArray(pref1);
                Log.d(AppUtil.getTag(), "");
                // The lock is taken inside this call, not here, so reading the preference runs
                // unlocked.
                carregaListaGravarOrdersDoJsonArray(jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void carregaListaGravarTestePreferencias() {

        try {
            String pref1 = sharedpreferencesTeste.getString("ListaGravarTeste", null);
            if (pref1 != null) {

                Log.d(AppUtil.getTag(), "pref1=" + pref1);
                JSONArray jsonArray = new JSONArray(pref1);
                Log.d(AppUtil.getTag(), "");
                carregaListaGravarTesteDoJsonArray(jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void carregaListaGravarOrderPhotosPreferencias() {

        try {
            String pref1 = sharedpreferencesOrderPhotos.getString("ListaGravarOrderPhoto", null);
            if (pref1 != null) {

                Log.d(AppUtil.getTag(), "pref1=" + pref1);
                JSONArray jsonArray = new JSONArray(pref1);
                Log.d(AppUtil.getTag(), "");
                carregaListaGravarOrderPhotosDoJsonArray(jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the order queue in memory and on disk. An in-flight send is not cancelled, and its
     * success listener still calls remove(0) on the list.
     */
    public synchronized void limpaListaGravarOrders() {
        listaOrdersGravar.clear();
        JSONArray jsonArray = new JSONArray();
        SharedPreferences.Editor editor = sharedpreferencesOrders.edit();
        // clear drops every key in this preferences file before the empty array "[]" is written.
        editor.clear();
        editor.putString("ListaGravarOrders", jsonArray.toString());
        // commit writes the change synchronously before returning.
        editor.commit();
        editor.apply();
    }

    public synchronized void limpaListaGravarTestes() {
        mListaInstallerTestGravar.clear();
        JSONArray jsonArray = new JSONArray();
        SharedPreferences.Editor editor = sharedpreferencesTeste.edit();
        editor.clear();
        editor.putString("ListaGravarTeste", jsonArray.toString());
        editor.commit();
        editor.apply();
    }

    public synchronized void limpaListaGravarOrderPhotos() {
        mListaInstallerOrderPhotoGravar.clear();
        JSONArray jsonArray = new JSONArray();
        SharedPreferences.Editor editor = sharedpreferencesOrderPhotos.edit();
        editor.clear();
        editor.putString("ListaGravarOrderPhotos", jsonArray.toString());
        editor.commit();
        editor.apply();
    }

    /**
     * Rewrites the saved order queue from the current list. Items that Jackson cannot serialize
     * are left out of the array. The file is cleared before the new array is written, so no
     * earlier keys remain.
     */
    public synchronized void gravaListaGravarOrdersPreferencias() {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper mapper = new ObjectMapper();
        // Every caller holds the monitor here, either through this synchronized method or from a
        // listener or update method that is already synchronized, so the list cannot change during
        // the walk.
        for (int i = 0; i < listaOrdersGravar.size(); i++) {

            InstallerOrder order = listaOrdersGravar.get(i);

            try {
                jsonArray.put(new JSONObject(mapper.writeValueAsString(order)));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        // The key matches the one carregaListaGravarOrdersPreferencias reads, which is how the
        // queue survives a restart.
        SharedPreferences.Editor editor = sharedpreferencesOrders.edit();
        editor.clear();
        editor.putString("ListaGravarOrders", jsonArray.toString());
        editor.commit();
        editor.apply();
    }

    /**
     * Rewrites the saved test queue under the key ListaGravarTeste, in list order. Items that fail
     * serialization are dropped from the saved copy only.
     */
    public synchronized void gravaListaGravarTestePreferencias() {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 0; i < mListaInstallerTestGravar.size(); i++) {

            InstallerTest test = mListaInstallerTestGravar.get(i);

            try {
                jsonArray.put(new JSONObject(mapper.writeValueAsString(test)));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        Log.d(AppUtil.getTag(), "vai gravar array test=" + jsonArray.toString());
        SharedPreferences.Editor editor = sharedpreferencesTeste.edit();
        editor.clear();
        editor.putString("ListaGravarTeste", jsonArray.toString());
        editor.commit();
        editor.apply();
    }

    /**
     * Rewrites the saved photo queue under the key ListaGravarOrderPhoto, which is the key
     * carregaListaGravarOrderPhotosPreferencias reads.
     */
    public synchronized void gravaListaGravarOrderPhotosPreferencias() {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 0; i < mListaInstallerOrderPhotoGravar.size(); i++) {

            InstallerOrderPhoto photo = mListaInstallerOrderPhotoGravar.get(i);

            try {
                jsonArray.put(new JSONObject(mapper.writeValueAsString(photo)));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        Log.d(AppUtil.getTag(), "vai gravar array orderphoto=" + jsonArray.toString());
        SharedPreferences.Editor editor = sharedpreferencesOrderPhotos.edit();
        editor.clear();
        editor.putString("ListaGravarOrderPhoto", jsonArray.toString());
        editor.commit();
        editor.apply();
    }

    /**
     * Posts the confirmation code with the phone data. On success it stores the returned
     * idinstaller and profile_picture in the installer preferences and sends
     * MSGCONFIRM_CONFIRMACAO_OK to mConfirmHandler. On error it sends MSGCONFIRM_CONFIRMACAO_ERRO
     * with a text chosen by whether an HTTP response came back.
     */
    public void confirm(final String mobilePhone, final String countryCode, String code,
                        String appInstance) {
        Log.d(AppUtil.getTag(), "Telefone = " + mobilePhone + "Confirma o código" + " inst= " + appInstance);
        String url = String.format(URL_CONFIRM, HOST);
        Log.d(AppUtil.getTag(), "Url para confirmacao=" + url);
        final Map<String, String> confirmParm = new HashMap<>();
        confirmParm.put("app_instance", appInstance);
        confirmParm.put("code", code);
        confirmParm.put("mobile_phone", mobilePhone);
        confirmParm.put("country_code", countryCode);
        Log.d(AppUtil.getTag(), "confirmParm=" + confirmParm.keySet().toString());
        //Montagem da requisição
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(confirmParm),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(AppUtil.getTag(), " resp=" + response.toString());
                        Message msg = new Message();
                        // The installer is loaded from preferences and changed there, so earlier
                        // stored fields are kept.
                        Installer installer = Installer.carregaPreferencias(getContext());
                        try {
                            // If either key is missing, getString throws and gravaPreferencias is
                            // skipped. If only profile_picture is missing, idinstaller is set in
                            // memory but not saved. The OK message is sent in both cases.
                            installer.setIdinstaller(response.getString("idinstaller"));
                            installer.setProfile_picture(response.getString("profile_picture"));
                            installer.gravaPreferencias(getContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Sent after the preferences write, so a handler that reads the installer
                        // sees the new id.
                        msg.what = Constants.MSGCONFIRM_CONFIRMACAO_OK;
                        msg.obj = "Confirmacao OK!!!";
                        if (mConfirmHandler != null) {
                            mConfirmHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A ParseError from the request classes below carries no networkResponse, so a
                // malformed body gets the "server not found" text, the same as a connection
                // failure.
                Message msg = new Message();
                NetworkResponse networkResponse = error.networkResponse;
                // Any HTTP status, for example 400 or 500, maps to the invalid-data text.
                if (networkResponse != null) {
                    Log.e(AppUtil.getTag(), "Error Volley. Net resp=" + networkResponse.statusCode);
                    msg.obj = "Dados informados inválidos. Verifique";
                } else {
                    Log.e(AppUtil.getTag(), "Erro Volley " + error.getMessage() + error.toString());
                    msg.obj = "Servidor não encontrado. Verifique a conexão internet.";
                }
                msg.what = Constants.MSGCONFIRM_CONFIRMACAO_ERRO;
                if (mConfirmHandler != null) {
                    mConfirmHandler.sendMessage(msg);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Asks the server to resend the confirmation code and reports MSGCONFIRM_REENVIA_OK or
     * MSGCONFIRM_REENVIA_ERRO to mConfirmHandler, choosing the error text the same way confirm
     * does.
     */
    public void reenviaCodigoConfirmacao(String appInstance, String mobilePhone, String countryCode) {
        Log.d(AppUtil.getTag(), "Rennvia o código");
        String url = String.format(URL_RESEND, HOST);
        Log.d(AppUtil.getTag(), "Url para reenvia=" + url);
        final Map<String, String> reenviaCodigoConfirmacaoParm = new HashMap<>();
        reenviaCodigoConfirmacaoParm.put("app_instance", appInstance);
        reenviaCodigoConfirmacaoParm.put("mobile_phone", mobilePhone);
        reenviaCodigoConfirmacaoParm.put("country_code", countryCode);
        Log.d(AppUtil.getTag(), "reenviaCodigoConfirmacaoParm=" + reenviaCodigoConfirmacaoParm.toString());
        //Montagem da requisição
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(reenviaCodigoConfirmacaoParm),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The response must contain "name". Otherwise getString throws before
                            // the message is built, and the handler receives nothing.
                            Log.d(AppUtil.getTag(), "Resp Reenvia name1=" + response.getString("name") + " resp=" + response.toString());
                            Message msg = new Message();
                            msg.what = Constants.MSGCONFIRM_REENVIA_OK;
                            msg.obj = "Reenvio OK!!!";
                            if (mConfirmHandler != null) {
                                mConfirmHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Message msg = new Message();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Toaster.toast("Erro gravacao11=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Error Volley. Net resp reenv=" + networkResponse.statusCode);
                    msg.obj = "Dados informados inválidos. Verifique";
                } else {
                    Toaster.toast("Erro gravacao12=" + error.getMessage());
                    Log.e(AppUtil.getTag(), "Erro Volley reenv" + error.getMessage() + error.toString());
                    msg.obj = "Servidor não encontrado. Verifique a conexão internet.";
                }
                msg.what = Constants.MSGCONFIRM_REENVIA_ERRO;
                if (mConfirmHandler != null) {
                    mConfirmHandler.sendMessage(msg);
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Posts the registration fields as a flat JSON object and reports MSGRG_REGISTRO_OK, carrying
     * the response JSONObject in obj, or MSGRG_REGISTRO_ERRO to mRegisterHandler.
     * setRegisterHandler must be called first, because neither listener checks for null. The
     * declared exceptions are not thrown by this body, since the request runs on Volley's threads.
     */
    public void register(String mobilePhone,
                         String name,
                         String email,
                         String countryCode,
                         String countryAreaCode,
                         String appInstance) throws NetworkOnMainThreadException, UnknownHostException {

        String url = String.format(URL_REGISTER, HOST);

        Log.d(AppUtil.getTag(), "Url para registro=" + url);
        final Map<String, String> registerParm = new HashMap<>();
        registerParm.put("mobile_phone", mobilePhone);
        registerParm.put("country_code", countryCode);
        registerParm.put("country_area_code", countryAreaCode);
        registerParm.put("name", name);
        registerParm.put("app_instance", appInstance);
        registerParm.put("email", email);

        // A null argument is stored in the map and written as JSON null by org.json.
        JSONObject jsonObject = new JSONObject(registerParm);
        Log.d(AppUtil.getTag(), "registerParm=" + jsonObject);
        //Montagem da requisição
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "name" throws here, so no message reaches the
                            // register handler.
                            Log.d(AppUtil.getTag(), "name1=" + response.getString("name") + " resp=" + response.toString());
                            Message msg = new Message();
                            msg.what = Constants.MSGRG_REGISTRO_OK;
                            msg.obj = response;
                            // Delivered on the main thread, because Volley runs listeners there.
                            mRegisterHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Message msg = new Message();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e(AppUtil.getTag(), "Error Volley. Net resp=" + networkResponse.statusCode);
                    msg.obj = "Dados informados inválidos. Verifique";
                } else {
                    Log.e(AppUtil.getTag(), "Erro Volley " + error.getMessage() + error.toString());
                    msg.obj = "Servidor não encontrado. Verifique a conexão internet.";
                }
                msg.what = Constants.MSGRG_REGISTRO_ERRO;
                // The error text was chosen above: the invalid-data text when an HTTP status came
                // back, and the server-not-found text otherwise, including parse errors.
                mRegisterHandler.sendMessage(msg);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * Queues a changed order and saves the queue. Earlier entries with the same idinstallerorder
     * are removed from index 1 onward, and index 0 is never touched, because it may be the item in
     * flight. Example: with the queue [A(id 1), B(id 2), C(id 1)] and a new order of id 1, C is
     * removed and the queue becomes [A, B, new].
     */
    public synchronized void updateOrder(InstallerOrder order) {
        // Starting at 1 keeps the head in place, which the success listeners rely on when they
        // call remove(0).
        for (int i = 1; i < listaOrdersGravar.size(); i++) {
            if (listaOrdersGravar.get(i).getIdinstallerorder().equals(order.getIdinstallerorder())) {
                listaOrdersGravar.remove(i);
            }
        }
        // New or changed orders always go to the tail, so they are sent after everything already
        // queued.
        listaOrdersGravar.add(order);
        gravaListaGravarOrdersPreferencias();
    }

    /**
     * Appends a test with no duplicate check and saves the queue. The same test added twice is
     * sent twice.
     */
    public synchronized void updateTeste(InstallerTest test) {
        mListaInstallerTestGravar.add(test);

        Log.d(AppUtil.getTag(), "tamlistatestegravar=" + mListaInstallerTestGravar.size());
        if (mListaInstallerTestGravar.size() > 1) {
            Log.d(AppUtil.getTag(), "Sizelistatestegra = " + mListaInstallerTestGravar.size());
        }
        gravaListaGravarTestePreferencias();
    }

    /**
     * Queues a photo, first removing entries from index 1 onward that have the same
     * idinstallerorderitem and type, then appends it and saves the photo queue. The head is left
     * alone for the same reason as in updateOrder.
     */
    public synchronized void updateOrderItemPhoto(InstallerOrderPhoto photo) {
        // Example: for a queue [P(item 5, type 1), Q(item 5, type 1)] and a new photo for item 5
        // with type 1, Q is removed, P stays as the head, and the new photo is appended after it.
        for (int i = 1; i < mListaInstallerOrderPhotoGravar.size(); i++) {
            if ((mListaInstallerOrderPhotoGravar.get(i).getIdinstallerorderitem().equals(photo.getIdinstallerorderitem())) &&
                    (mListaInstallerOrderPhotoGravar.get(i).getType() == photo.getType())) {
                mListaInstallerOrderPhotoGravar.remove(i);
            }
        }
        // Unlike photos loaded from preferences, this photo is not stamped with app_instance or
        // idinstaller here. It is sent exactly as the caller built it.
        mListaInstallerOrderPhotoGravar.add(photo);

        Log.d(AppUtil.getTag(), "tamlistatestegravar=" + mListaInstallerTestGravar.size());
        if (mListaInstallerTestGravar.size() > 1) {
            Log.d(AppUtil.getTag(), "Sizelistatestegra = " + mListaInstallerTestGravar.size());
        }
        gravaListaGravarOrderPhotosPreferencias();
    }

    /**
     * Fetches orders updated since lastUpdate for the stored app_instance. It loads the stored
     * orders, applies the response array to them, saves them back and then sends
     * MSGORDERS_GETORDERS_OK to mOrdersHandler, which must be set because neither listener checks
     * for null. lastUpdate must not be null, since equals is called on it.
     */
    public void getOrders(String lastUpdate) throws NetworkOnMainThreadException, UnknownHostException {
        String url = String.format(URL_GETORDERS, HOST);
        Installer installer = Installer.carregaPreferencias(getContext());

        Log.d(AppUtil.getTag(), "Url para GETORDERS=" + url + "    lastup=" + lastUpdate);
        final Map<String, String> getOrdersParm = new HashMap<>();
        // An empty string is replaced by a fixed early timestamp, so a first sync asks for
        // everything after that point.
        if (lastUpdate.equals("")) {
            lastUpdate = "2016-01-01 00:00:00";
        }
        Log.d(AppUtil.getTag(), "idinstaller = " + installer.getIdinstaller() + " appInstance=" + installer.getApp_instance());
        getOrdersParm.put("app_instance", installer.getApp_instance());
        getOrdersParm.put("last_updated", lastUpdate);
        Log.d(AppUtil.getTag(), "getOrdersParm=" + getOrdersParm.toString());
        //Montagem da requisição
        JsonArrayRequest2 request2 = new JsonArrayRequest2(Request.Method.POST, url, new JSONObject(getOrdersParm),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The stored orders are loaded before the response is applied, so that
                        // orders missing from this response are not lost from preferences.
                        InstallerOrders orders = new InstallerOrders(context);
                        orders.carregaOrdersPreferencias();

                        Log.d(AppUtil.getTag(), "Vai carregar o response" + response);
                        // The response array is applied onto the orders loaded above.
                        orders.carregaOrdersDoJsonArray(response);
                        Log.d(AppUtil.getTag(), "qtorders lidas=" + orders.getCount());
                        orders.gravaOrdersPreferencias();
                        Message msg = new Message();
                        msg.what = Constants.MSGORDERS_GETORDERS_OK;
                        msg.obj = "GETORDERS OK!!!";
                        // Sent after gravaOrdersPreferencias, so a handler that reloads orders
                        // from preferences sees the new data.
                        mOrdersHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Message msg = new Message();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    msg.obj = "Dados informados inválidos. Verifique";
                } else {
                    msg.obj = "Servidor não encontrado. Verifique a conexão internet.";
                }
                msg.what = Constants.MSGORDERS_GETORDERS_ERRO;
                // No log is written on this path. The text depends only on whether an HTTP
                // response came back.
                mOrdersHandler.sendMessage(msg);
            }
        });

        // Logs the request's timeout before the retry policy below replaces it.
        Log.d(AppUtil.getTag(), "timeout=" + request2.getTimeoutMs() + "retry=1");
        request2.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request2);
    }

    /**
     * Fetches the items of one order and loads them into the InstallerOrder object passed in, then
     * notifies mItensOrdersHandler if it is set. The caller keeps that same object, so it can read
     * the items after the OK message.
     */
    public void getOrderItems(final InstallerOrder installerOrder) throws NetworkOnMainThreadException, UnknownHostException {
        String url = String.format(URL_GETORDERITEMS, HOST);
        Installer installer = Installer.carregaPreferencias(context);

        Log.d(AppUtil.getTag(), "Url para GETORDERS=" + url);
        final Map<String, String> getOrderItemsParm = new HashMap<>();
        getOrderItemsParm.put("app_instance", installer.getApp_instance());
        getOrderItemsParm.put("idinstallerorder", installerOrder.getIdinstallerorder());
        Log.d(AppUtil.getTag(), "getOrderItems=" + getOrderItemsParm.toString());
        //Montagem da requisição
        JsonArrayRequest2 request2 = new JsonArrayRequest2(Request.Method.POST, url, new JSONObject(getOrderItemsParm),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Runs on the main thread, so the caller's object is changed there and not
                        // on a network thread.
                        installerOrder.carregaOrderItemsDoJsonArray(response);
                        Log.d(AppUtil.getTag(), "qtitens lidos=" + installerOrder.getItens().size());
                        Message msg = new Message();
                        msg.what = Constants.MSGITENSORDERS_GETITENSORDERS_OK;
                        msg.obj = "GETORDERS OK!!!";
                        if (mItensOrdersHandler != null) {
                            mItensOrdersHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Message msg = new Message();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    Log.e(AppUtil.getTag(), "Error Volley. Net resp=" + networkResponse.statusCode);
                    msg.obj = "Dados informados inválidos. Verifique";
                } else {
                    Log.e(AppUtil.getTag(), "Erro Volley " + error.getMessage() + error.toString());
                    msg.obj = "Servidor não encontrado. Verifique a conexão internet.";
                }
                msg.what = Constants.MSGITENSORDERS_GETITENSORDERS_ERRO;
                if (mItensOrdersHandler != null) {
                    mItensOrdersHandler.sendMessage(msg);
                }
            }
        });

        request2.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request2);
    }

    /**
     * GETs the device-model info with no body. It parses the response's "data" object into
     * DataInfo with Gson and passes it to the callback through a Handler on the main looper. On an
     * HTTP or parse error the failure is only logged, and the callback is never called.
     */
    public void getInfo(final InfoCallback callback) throws NetworkOnMainThreadException, UnknownHostException {

        final String url = String.format(URL_INFO, HOST);


        // A null body makes JsonObjectRequest pass null to JsonRequest, so the GET carries no
        // content.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("response", String.valueOf(response));
                        Gson gson = new Gson();
                        try {
                            // getJSONObject throws when "data" is missing or is not an object.
                            // That is caught below, and the callback is then skipped.
                            final DataInfo dataInfo = gson.fromJson(
                                    response.getJSONObject("data").toString(),
                                    DataInfo.class);

                            // Posting means the callback runs on the main thread on a later pass
                            // of its message loop, not inside this listener call.
                            final Handler handler = new Handler(Looper.getMainLooper());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.receiveCommands(dataInfo);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged. The caller gets no signal, so anything waiting
                        // on receiveCommands keeps waiting.
                        Log.d("response", String.valueOf(error));
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Returns the context given to the first getInstance call. The preferences reads in this class
     * go through it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Volley request whose body is the given JSONObject as text, which JsonRequest sends with a
     * JSON content type, and whose response is parsed as a single JSONObject. It is an inner
     * class, so it can only be built from a WebServiceVelotrack instance.
     */
    public class JsonObjectRequest extends JsonRequest<JSONObject> {

        public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            // A null JSONObject becomes a null body, which getInfo uses for its GET.
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on a Volley network thread. The charset comes from the Content-Type header,
                // and Volley falls back to ISO-8859-1 when the header names none.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failures become a ParseError with no networkResponse, which the error
                // listeners above treat like a connection failure.
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }
    /**
     * Sends a JSONObject body like JsonObjectRequest but expects a JSON array in reply. getOrders
     * and getOrderItems use it because their endpoints answer with a list.
     */
    public class JsonArrayRequest2 extends JsonRequest<JSONArray> {

        public JsonArrayRequest2(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                    errorListener);
        }

        @Override
        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // A reply that is an object and not an array makes this constructor throw
                // JSONException, which becomes a ParseError and reaches the error listener.
                return Response.success(new JSONArray(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException je) {
                return Response.error(new ParseError(je));
            }
        }
    }

}
