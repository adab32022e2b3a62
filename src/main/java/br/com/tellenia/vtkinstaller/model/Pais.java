/*
 * Immutable record of a country: its name, area code and country code, all set once through the
 * constructor in that order and read back through getters.
 */
package br.com.tellenia.vtkinstaller.model;

public class Pais {
    private String countryName;
    private String countryAreaCode;
    private String countryCode;

    public String getCountryAreaCode(){
        return countryAreaCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Pais(String countryName, String countryAreaCode, String countryCode) {
        this.countryName = countryName;
        this.countryAreaCode = countryAreaCode;
        this.countryCode = countryCode;
    }
}
