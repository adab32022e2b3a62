/*
 * Plain data record for one item of an installer order: the vehicle, the device fitted to it and
 * its Bluetooth details. Jackson fills it from order JSON and skips unknown properties.
 * InstallerOrders matches items by their item id and compares their device codes to reject a code
 * used twice in one order.
 */
package br.com.tellenia.vtkinstaller.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallerOrderItem implements Serializable {
    /**
     * InstallerOrders.gravaInstallerOrderItem reads this field directly and calls equals on it, so
     * every item stored in an order needs a non-null id.
     */
    String idinstallerorderitem;
    String idinstallerorder;
    /**
     * Has a setter but no getter and a non-public field, so Jackson accepts it when reading JSON
     * but leaves it out when it writes the item through getters.
     */
    String iddevice;
    String vehicle;
    String vehicle_code;
    String vehicle_mark;
    String vehicle_model;
    String vehicle_color;
    String vehicle_renavam;
    String vehicle_chassi;
    /**
     * An empty code skips the duplicate check in InstallerOrders.gravaInstallerOrderItem; a
     * non-empty code must differ from every other item of the same order.
     */
    String device_code;
    String device_model;
    String bluetooth_mac;
    String bluetooth_password;

    public String getIdinstallerorderitem() {
        return idinstallerorderitem;
    }

    public String getIdinstallerorder() {
        return idinstallerorder;
    }

    public void setIddevice(String iddevice) {
        this.iddevice = iddevice;
    }


    public String getVehicle_code() {
        return vehicle_code;
    }

    public void setVehicle_code(String vehicle_code) {
        this.vehicle_code = vehicle_code;
    }
    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getVehicle_mark() {
        return vehicle_mark;
    }

    public void setVehicle_mark(String vehicle_mark) {
        this.vehicle_mark = vehicle_mark;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getVehicle_color() {
        return vehicle_color;
    }

    public void setVehicle_color(String vehicle_color) {
        this.vehicle_color = vehicle_color;
    }

    public String getVehicle_renavam() {
        return vehicle_renavam;
    }

    public void setVehicle_renavam(String vehicle_renavam) {
        this.vehicle_renavam = vehicle_renavam;
    }

    public String getVehicle_chassi() {
        return vehicle_chassi;
    }

    public void setVehicle_chassi(String vehicle_chassi) {
        this.vehicle_chassi = vehicle_chassi;
    }

    public String getDevice_code() {
        return device_code;
    }

    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getBluetooth_mac() {
        return bluetooth_mac;
    }

    public void setBluetooth_mac(String bluetooth_mac) {
        this.bluetooth_mac = bluetooth_mac;
    }

    public String getBluetooth_password() {
        return bluetooth_password;
    }

    public void setBluetooth_password(String bluetooth_password) {
        this.bluetooth_password = bluetooth_password;
    }
}
