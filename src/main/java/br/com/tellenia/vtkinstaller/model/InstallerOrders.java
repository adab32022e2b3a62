/*
 * Keeps the installer's orders as an in-memory list that mirrors one JSON array in the "Orders"
 * preferences file. carregaOrdersPreferencias rebuilds the list from the file.
 * carregaOrdersDoJsonArray merges a received array into the list by order id, drops orders with
 * status "N" and records the greatest last_updated value. gravaOrdersPreferencias writes the whole
 * list back. The static helpers each build a new instance and follow the same steps: load, change
 * the list, save, and then send the changed order through WebServiceVelotrack.updateOrder.
 * Instances share nothing except the preferences file.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallerOrders {
    private static InstallerOrders instance = null;
    private ArrayList<InstallerOrder> installerOrders = new ArrayList<>();
    private Context context;
    /**
     * The greatest last_updated string in the most recently merged array, or "" when no order has
     * one.
     */
    private String mLastUpdated = "";
    SharedPreferences sharedpreferences;

    public InstallerOrders(Context _context) {
        context = _context;
        sharedpreferences = _context.getSharedPreferences("Orders", Context.MODE_PRIVATE);
    }

    public String getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(String mLastUpdated) {
        this.mLastUpdated = mLastUpdated;
    }

    /**
     * A missing key or unparsable JSON leaves the list empty.
     */
    public void carregaOrdersPreferencias() {
        // Starts from what is stored, so an order removed there leaves this list too.
        installerOrders.clear();
        try {
            String pref = sharedpreferences.getString("InstallerOrders", null);
            if (pref != null) {
                Log.d(AppUtil.getTag(), "pref1=" + pref);
                JSONArray jsonArray = new JSONArray(pref);
                Log.d(AppUtil.getTag(), "");
                // Stored data goes through the same merge as received data, so orders are replaced
                // by id, status "N" is dropped and mLastUpdated is recomputed from the stored
                // orders.
                carregaOrdersDoJsonArray(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes each order with Jackson and skips any order that fails, then replaces the stored
     * array with the result.
     */
    public void gravaOrdersPreferencias() {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper objectMapper = new ObjectMapper();
        for (int i = 0; i < installerOrders.size(); i++) {
            InstallerOrder installerOrder = installerOrders.get(i);
            Log.d(AppUtil.getTag(), "Gravando pref id=" + installerOrders.get(i).getIdinstallerorder());
            try {
                JSONObject objGravando = new JSONObject(objectMapper.writeValueAsString(installerOrder));
                jsonArray.put(objGravando);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        Log.d(AppUtil.getTag(), "vai gravar array=" + jsonArray.toString());
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Clearing leaves "InstallerOrders" as the only key in the "Orders" file.
        editor.clear();

        editor.putString("InstallerOrders", jsonArray.toString());

        editor.commit();
        editor.apply();
    }


    /**
     * Changes only the in-memory list; the file keeps the order until gravaOrdersPreferencias
     * runs.
     */
    public void removeOrderPeloId(String id) {
        Log.d(AppUtil.getTag(), "Entrou no remove com size=" + installerOrders.size());
        for (int i = 0; i < installerOrders.size(); i++) {
            InstallerOrder installerOrder = installerOrders.get(i);
            if (installerOrder.getIdinstallerorder().equals(id)) {
                Log.d(AppUtil.getTag(), "Vai apagar installer order id=" + id + " i=" + i);
                installerOrders.remove(i);
                Log.d(AppUtil.getTag(), "Sai no remove com size=" + installerOrders.size());
            }
        }
        Log.d(AppUtil.getTag(), "Sai no remove com size2=" + installerOrders.size());
    }

    /**
     * Merges received orders into the current list instead of replacing it, so orders absent from
     * the array stay in the list.
     */
    public void carregaOrdersDoJsonArray(JSONArray orders) {
        ObjectMapper objectMapper = new ObjectMapper();
        JSONObject object;
        try {
            Log.d(AppUtil.getTag(), "qtres=" + orders.length() + " iinstqtd=" + installerOrders.size() + "resp=" + orders.toString());
            // Collects "#<status><id>#" markers of every order received, for the log below
            String listaId = "";
            // Reset here so the value reflects only this array.
            mLastUpdated = "";
            for (int i = 0; i < orders.length(); i++) {
                object = (JSONObject) orders.get(i);
                if (object != null) {
                    try {
                        InstallerOrder installerOrder = objectMapper.readValue(object.toString(), InstallerOrder.class);
                        listaId = listaId + "#" + installerOrder.getStatus() + installerOrder.getIdinstallerorder() + "#";
                        // A null timestamp becomes "" so compareTo can run; "" never raises the
                        // maximum.
                        if (installerOrder.getLast_updated() == null)
                            installerOrder.setLast_updated("");
                        // The comparison runs character by character: with mLastUpdated "aa", a
                        // value "ab" gives a negative result and becomes the new maximum.
                        if (mLastUpdated.compareTo(installerOrder.getLast_updated()) < 0) {
                            mLastUpdated = installerOrder.getLast_updated();
                        }
                        Log.d(AppUtil.getTag(), "Id1=" + installerOrder.getIdinstallerorder() + " lastUp=" + installerOrder.getLast_updated() + " maior=" + mLastUpdated + "  id=" + installerOrder.getIdinstaller()+" Status = "+installerOrder.getStatus());
                        // Removing before adding makes a received order replace its old copy
                        // instead of duplicating it; an order with status "N" is removed and not
                        // added back, so that status deletes it locally.
                        removeOrderPeloId(installerOrder.getIdinstallerorder());
                        // Status must be non-null here, because equals is called on it.
                        if (!installerOrder.getStatus().equals("N")) {
                            Log.d(AppUtil.getTag(), "GRAVOU ORDER!!");
                            installerOrders.add(installerOrder);
                        }
                        Log.d(AppUtil.getTag(), "idorder=" + installerOrder.getIdinstallerorder() + "Status=" + installerOrder.getStatus()+" itens="+installerOrder.getItens().size());
                        if (installerOrder.getItens().size()>0)
                            Log.d(AppUtil.getTag(), "Item0="+installerOrder.getItens().get(0).getVehicle());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(AppUtil.getTag(),"lista ord="+listaId);

            // Only logs whether each kept order appeared in the received array; the list itself is
            // not changed.
            for (InstallerOrder installerOrder : installerOrders ){
                Log.d(AppUtil.getTag(),
                        " iuuuurrrruuu!!!! "+installerOrder.getCustomer()+" id="+installerOrder.getIdinstallerorder()+" status="+installerOrder.getStatus());
                if (listaId.contains("#"+installerOrder.getStatus()+installerOrder.getIdinstallerorder()+"#"))
                    Log.d(AppUtil.getTag(),
                            "Contem="+installerOrder.getIdinstallerorder() +" st="+installerOrder.getStatus()) ;
                else Log.d(AppUtil.getTag(),
                        "Não Contem"+ installerOrder.getIdinstallerorder() +" stat="+installerOrder.getStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public InstallerOrder get(int index) {
        return installerOrders.get(index);
    }

    /**
     * Returns the live list, so the caller's changes are what gravaOrdersPreferencias later
     * writes, as gravaInstallerOrder relies on.
     */
    public ArrayList<InstallerOrder> getInstallerOrders() {
        return installerOrders;
    }

    public int getCount() {
        return installerOrders.size();
    }

    /**
     * Marks the order as changed, replaces any stored copy with the same id, saves the list, and
     * only then sends the order to the web service.
     */
    static public void gravaInstallerOrder(InstallerOrder newinstallerOrder, Context c) {
        InstallerOrders installerOrders = new InstallerOrders(c);
        newinstallerOrder.setChanged(true);
        installerOrders.carregaOrdersPreferencias();
        installerOrders.removeOrderPeloId(newinstallerOrder.getIdinstallerorder());
        installerOrders.getInstallerOrders().add(newinstallerOrder);
        installerOrders.gravaOrdersPreferencias();
        WebServiceVelotrack webserviceVelotrack = WebServiceVelotrack.getInstance(c);
        webserviceVelotrack.updateOrder(newinstallerOrder);
    }

    /**
     * Searches the given collection, or loads a new one from preferences when it is null, and
     * returns the first order whose id matches, or null.
     */
    static public InstallerOrder getOrderPeloId(Context c, String idinstallerorder, InstallerOrders _installerOrders) {

        InstallerOrders installerOrders;
        if (_installerOrders == null) {
            installerOrders = new InstallerOrders(c);
            installerOrders.carregaOrdersPreferencias();
        } else installerOrders = _installerOrders;


        for (int j = 0; j < installerOrders.getInstallerOrders().size(); j++) {
            if (installerOrders.getInstallerOrders().get(j).getIdinstallerorder().equals(idinstallerorder)) {
                return installerOrders.getInstallerOrders().get(j);
            }
        }
        return null;
    }

    // Returns an error message when another item of the order already uses the same device code, otherwise null
    static public String gravaInstallerOrderItem(InstallerOrderItem newinstallerOrderItem, Context c) {
        InstallerOrders installerOrders = new InstallerOrders(c);
        installerOrders.carregaOrdersPreferencias();
        // The loaded instance is passed in, so the item replaced below changes the same list that
        // gravaOrdersPreferencias saves.
        InstallerOrder installerOrder = getOrderPeloId(c, newinstallerOrderItem.getIdinstallerorder(), installerOrders);
        if (!newinstallerOrderItem.getDevice_code().equals("") && installerOrder != null)
            for (int j = 0; j < installerOrder.getItens().size(); j++) {
                // The item being saved is skipped, so saving an item again with its own code
                // passes; for items A with code "X" and B, saving B with "X" returns the message.
                if (!installerOrder.getItens().get(j).getIdinstallerorderitem().equals(newinstallerOrderItem.getIdinstallerorderitem())) {
                    if (installerOrder.getItens().get(j).getDevice_code() != null && installerOrder.getItens().get(j).getDevice_code().equals(newinstallerOrderItem.getDevice_code())) {
                        return c.getString(R.string.other_device_same_serial);
                    }
                }
            }
        // If the order or the item id is not found, nothing is saved or sent, and null is still
        // returned.
        if (installerOrder != null) {
            for (int j = 0; j < installerOrder.getItens().size(); j++) {
                if (installerOrder.getItens().get(j).idinstallerorderitem.equals(newinstallerOrderItem.getIdinstallerorderitem())) {
                    installerOrder.getItens().set(j, newinstallerOrderItem);
                    installerOrders.gravaOrdersPreferencias();
                    WebServiceVelotrack webserviceVelotrack = WebServiceVelotrack.getInstance(c);
                    webserviceVelotrack.updateOrder(installerOrder);
                }
            }
        }
        return null;
    }

    /**
     * A non-null result means an order already has status "S"; the message ends with that order's
     * customer.
     */
    static public String verificaIniciarOrder(Context c) {
        InstallerOrders installerOrders = new InstallerOrders(c);
        installerOrders.carregaOrdersPreferencias();
        for (int i = 0; i < installerOrders.getInstallerOrders().size(); i++) {
            if (installerOrders.getInstallerOrders().get(i).getStatus().equals("S")) {
                return c.getString(R.string.order_already_inicialize) + installerOrders.getInstallerOrders().get(i).getCustomer();
            }
        }
        return null;
    }


}
