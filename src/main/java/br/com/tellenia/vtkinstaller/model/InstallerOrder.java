/*
 * Represents one installer order with its customer, address, schedule, contact and item data,
 * filled from JSON by Jackson. Its one-letter status code (L, S, F, P or C) drives two description
 * mappings. The same code decides which action buttons a screen shows and which status code each
 * button carries in its tag. carregaOrderItemsDoJsonArray replaces the item list from a JSONArray,
 * converting each element with Jackson.
 */
package br.com.tellenia.vtkinstaller.model;

import android.util.Log;
import android.widget.Button;

import br.com.tellenia.vtkinstaller.util.AppUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unknown JSON keys are skipped during Jackson deserialization instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallerOrder implements Serializable {

    private String          idinstallerorder;
    private String          idinstaller;
    private String          app_instance;
    private String          seller;
    private String          customer;
    private String          status;
    /**
     * Held as float, so amounts are binary floating point; a value such as 0.1 is stored only
     * approximately.
     */
    private float           order_value;
    private String          address_street;
    private String          address_complement;
    private String          address_district;
    private String          address_city;
    private String          address_state;
    private String          address_zip;
    private String          latitude;
    private String          longitude;
    private String          order_description;
    private String          scheduled_date;
    private String          contact_name;
    private String          contact_phone1;
    private String          contact_phone2;
    private String          installer_message;
    private String          last_updated;
    private boolean         changed;

    /**
     * Stays null until setItens or Jackson assigns it; carregaOrderItemsDoJsonArray needs it
     * non-null because it clears this list and appends to it in place.
     */
    private ArrayList<InstallerOrderItem> itens;


    public void setApp_instance(String s){app_instance = s; }
    public String getIdinstaller(){return idinstaller;}
    public void setChanged(boolean ch){changed=ch;}
    public String getLast_updated(){return last_updated;}


    /**
     * Maps the status code to a display word; any code outside the five known ones gives "Erro",
     * and a null status makes the string switch throw NullPointerException.
     */
    public String getEstadoDesc() {
        String estado;
        switch(status){
            case "L": estado="Disponível"; break;
            case "S": estado="Iniciada"; break;
            case "F":estado =  "Finalizada"; break;
            case "P":estado = "Pública" ; break;
            case "C":estado =  "Cancelada"; break;
            default:estado="Erro";
        }
        return estado;
    }

    /**
     * Sets the text, visibility and tag of the three given buttons from the current status. Each
     * tag is a status code: in state L btLigar gets S, in state S btLigar gets L and btFinalizar
     * gets F, and in state P btLigar gets L.
     */
    public void getEstadoBotao(Button btLigar, Button btFinalizar, Button btEstado){

        switch(status) {

            // Available: only btLigar and btEstado show; btFinalizar is hidden, and its text and
            // tag are left as an earlier state set them.
            case "L":       // disponivel
                btLigar.setText("Iniciar");
                // The VISIBLE and GONE constants used here are the ones BottomNavigationView
                // inherits from View, so they are the ordinary view visibility values.
                btLigar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                btLigar.setTag("S");
                btFinalizar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.GONE);
                btEstado.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                break;
            // Started: all three buttons are visible, and btFinalizar gets its text and tag here
            // because the available state hides it without setting them.
            case "S":       // inicializada
                btLigar.setText("Suspender");
                btLigar.setTag("L");
                btFinalizar.setText("Finalizar");
                btFinalizar.setTag("F");
                btLigar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                btFinalizar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                btEstado.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                break;
            // Public: btLigar carries L, the same code the started state gives it, and btFinalizar
            // is hidden.
            case "P":       // publica
                btLigar.setText("Reservar");
                btLigar.setTag("L");
                btLigar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                btFinalizar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.GONE);
                btEstado.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.VISIBLE);
                break;

            // Finished, cancelled and any unrecognized code hide all three buttons; a null status
            // throws before reaching here.
            case "F":       // Finalizada
            case "C":       // cancelada
            default:
                btLigar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.GONE);
                btFinalizar.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.GONE);
                btEstado.setVisibility(com.google.android.material.bottomnavigation.BottomNavigationView.GONE);
                break;
        }
    }

    public void setLast_updated(String dt){last_updated=dt;}

    public ArrayList<InstallerOrderItem> getItens() {
        return itens;
    }

    public void setItens(ArrayList<InstallerOrderItem> itens) {
        this.itens = itens;
    }


    public String getIdinstallerorder() {
        return idinstallerorder;
    }

    public void setIdinstallerorder(String idinstallerorder) {
        this.idinstallerorder = idinstallerorder;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getAddress_street() {
        return address_street;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getAddress_state() {
        return address_state;
    }

    public void setAddress_state(String address_state) {
        this.address_state = address_state;
    }

    public String getAddress_zip() {
        return address_zip;
    }

    public void setAddress_zip(String address_zip) {
        this.address_zip = address_zip;
    }

    public String getAddress_district() {
        return address_district;
    }

    public void setAddress_district(String address_district) {
        this.address_district = address_district;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone1() {
        return contact_phone1;
    }

    public void setContact_phone1(String contact_phone1) {
        this.contact_phone1 = contact_phone1;
    }

    public String getContact_phone2() {
        return contact_phone2;
    }

    public void setContact_phone2(String contact_phone2) {
        this.contact_phone2 = contact_phone2;
    }

    public float getOrder_value() {
        return order_value;
    }

    public void setOrder_value(float order_value) {
        this.order_value = order_value;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScheduled_date() {
        return scheduled_date ;
    }

    public void setScheduled_date(String dt) {
        scheduled_date =dt;
    }

    public String getOrder_description() {
        return order_description;
    }

    public void setOrder_description(String order_description) {
        this.order_description = order_description;
    }

    public String getAddress_complement() {
        return address_complement;
    }

    public void setAddress_complement(String address_complement) {
        this.address_complement = address_complement;
    }

    /**
     * A second mapping of the same codes with different wording (L gives "Aberta" rather than
     * "Disponível"); unknown codes fall through to an empty string instead of "Erro".
     */
    public String gStatusDesc() {

        // A switch on a String compares with equals, so the codes match case-sensitively and a
        // null status throws.
        switch (this.getStatus()) {
            case "L":
                return "Aberta";
            case "S":
                return "Iniciada";
            case "F":
                return "Finalizada";
            case "P":
                return "Publica disponível";
            case "C":
                return "Cancelada";
        }
        return "";
    }

    public String getInstaller_message() {
        return installer_message;
    }

    public void setInstaller_message(String installer_message) {
        this.installer_message = installer_message;
    }

    // converte um JSONArray em lista de OrderItems

    public void carregaOrderItemsDoJsonArray(JSONArray jsonitemarray){
        // For a three-element array, the current items are cleared and each element is converted
        // in turn; if the second fails to map, only the first and third end up in the list.
        InstallerOrderItem orderItem;
        JSONObject objitem;

        ObjectMapper mapper = new ObjectMapper();

        try{
            Log.d(AppUtil.getTag(), "qtres="+ jsonitemarray.length()+"resp="+ jsonitemarray.toString());
            // The old items are dropped before any element is read, so a failure partway through
            // leaves a partial list rather than the previous one.
            this.getItens().clear();
            for (int i=0; i < jsonitemarray.length(); i++){
                // Each element must be a JSON object; any other value makes this cast throw
                // ClassCastException, which neither catch block handles.
                objitem= (JSONObject) jsonitemarray.get(i);
                if (objitem != null) {
                    try {
                        // Each object is turned back into text so Jackson can map it onto
                        // InstallerOrderItem.
                        orderItem = mapper.readValue(objitem.toString(), InstallerOrderItem.class);
                        this.getItens().add(orderItem);
                    } catch (IOException e) {
                        // A failed element is printed and skipped, and the loop goes on with the
                        // next one.
                        e.printStackTrace();
                    }
                }

            }
        }catch (JSONException e) {
            // A JSONException while reading the array stops the loop and keeps the items added so
            // far.
            e.printStackTrace();
        }


    }


}
