/*
 * Holds the country table as three constant arrays and gives them out whole or by index.
 * getIndCodigoPais turns an ISO code into the shared index, which getPais and the other arrays
 * then read. One instance is kept by getInstance, though only the two lookups need an instance.
 */
package br.com.tellenia.vtkinstaller.util;

/**
 * Countries for the registration form, as three parallel arrays read by the same index: the name,
 * the international dialing code and the ISO 3166 alpha-2 code that Locale.getCountry() gives.
 */
public class UtlPais {

    /**
     * Created lazily on the first getInstance call.
     */
    private static UtlPais instance;

    /**
     * Position i here is the same country as position i in the other two arrays, so adding or
     * removing a country means changing all three at the same place.
     */
    private static final String[] COUNTRY_NAMES = {
            "Afeganistão", "África do Sul", "Albânia", "Alemanha", "Andorra", "Angola",
            "Arábia Saudita", "Argélia", "Argentina", "Armênia", "Austrália", "Áustria",
            "Azerbaijão", "Bahamas", "Bangladesh", "Barbados", "Bélgica", "Belize", "Bielorrússia",
            "Bolívia", "Bósnia e Herzegovina", "Botsuana", "Brasil", "Bulgária", "Cabo Verde",
            "Camarões", "Canadá", "Catar", "Cazaquistão", "Chile", "China", "Chipre", "Colômbia",
            "Coreia do Sul", "Costa do Marfim", "Costa Rica", "Croácia", "Cuba", "Dinamarca",
            "Egito", "El Salvador", "Emirados Árabes Unidos", "Equador", "Eslováquia", "Eslovênia",
            "Espanha", "Estados Unidos", "Estônia", "Etiópia", "Filipinas", "Finlândia", "França",
            "Gana", "Geórgia", "Grécia", "Guatemala", "Guiana", "Guiana Francesa", "Guiné-Bissau",
            "Haiti", "Honduras", "Hong Kong", "Hungria", "Índia", "Indonésia", "Irã", "Iraque",
            "Irlanda", "Islândia", "Israel", "Itália", "Jamaica", "Japão", "Jordânia", "Letônia",
            "Líbano", "Lituânia", "Luxemburgo", "Malásia", "Marrocos", "México", "Moçambique",
            "Moldávia", "Mônaco", "Montenegro", "Nicarágua", "Nigéria", "Noruega", "Nova Zelândia",
            "Países Baixos", "Panamá", "Paquistão", "Paraguai", "Peru", "Polônia", "Porto Rico",
            "Portugal", "Quênia", "Reino Unido", "República Dominicana", "República Tcheca",
            "Romênia", "Rússia", "São Tomé e Príncipe", "Sérvia", "Singapura", "Suécia", "Suíça",
            "Suriname", "Tailândia", "Taiwan", "Timor-Leste", "Trinidad e Tobago", "Tunísia",
            "Turquia", "Ucrânia", "Uruguai", "Venezuela", "Vietnã"
    };

    /**
     * Dialing codes are not unique: "1" stands for several countries and "7" for two, so a country
     * cannot be found from its dialing code alone.
     */
    private static final String[] COUNTRY_AREA_CODES = {
            "93", "27", "355", "49", "376", "244", "966", "213", "54", "374", "61", "43", "994",
            "1", "880", "1", "32", "501", "375", "591", "387", "267", "55", "359", "238", "237",
            "1", "974", "7", "56", "86", "357", "57", "82", "225", "506", "385", "53", "45", "20",
            "503", "971", "593", "421", "386", "34", "1", "372", "251", "63", "358", "33", "233",
            "995", "30", "502", "592", "594", "245", "509", "504", "852", "36", "91", "62", "98",
            "964", "353", "354", "972", "39", "1", "81", "962", "371", "961", "370", "352", "60",
            "212", "52", "258", "373", "377", "382", "505", "234", "47", "64", "31", "507", "92",
            "595", "51", "48", "1", "351", "254", "44", "1", "420", "40", "7", "239", "381", "65",
            "46", "41", "597", "66", "886", "670", "1", "216", "90", "380", "598", "58", "84"
    };

    /**
     * Stored in upper case; the lookup ignores case.
     */
    private static final String[] COUNTRY_CODES = {
            "AF", "ZA", "AL", "DE", "AD", "AO", "SA", "DZ", "AR", "AM", "AU", "AT", "AZ", "BS",
            "BD", "BB", "BE", "BZ", "BY", "BO", "BA", "BW", "BR", "BG", "CV", "CM", "CA", "QA",
            "KZ", "CL", "CN", "CY", "CO", "KR", "CI", "CR", "HR", "CU", "DK", "EG", "SV", "AE",
            "EC", "SK", "SI", "ES", "US", "EE", "ET", "PH", "FI", "FR", "GH", "GE", "GR", "GT",
            "GY", "GF", "GW", "HT", "HN", "HK", "HU", "IN", "ID", "IR", "IQ", "IE", "IS", "IL",
            "IT", "JM", "JP", "JO", "LV", "LB", "LT", "LU", "MY", "MA", "MX", "MZ", "MD", "MC",
            "ME", "NI", "NG", "NO", "NZ", "NL", "PA", "PK", "PY", "PE", "PL", "PR", "PT", "KE",
            "GB", "DO", "CZ", "RO", "RU", "ST", "RS", "SG", "SE", "CH", "SR", "TH", "TW", "TL",
            "TT", "TN", "TR", "UA", "UY", "VE", "VN"
    };

    /**
     * synchronized so two threads calling it first at the same moment cannot make two instances.
     */
    public static synchronized UtlPais getInstance() {
        if (instance == null) {
            instance = new UtlPais();
        }
        return instance;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes it for every later caller;
     * the same holds for the other two getters.
     */
    public static String[] getCountryNames() {
        return COUNTRY_NAMES;
    }

    public static String[] getCountryAreaCodes() {
        return COUNTRY_AREA_CODES;
    }

    public static String[] getCountryCodes() {
        return COUNTRY_CODES;
    }

    /**
     * Index of an ISO code in the arrays, or -1 when it is not there.
     */
    public int getIndCodigoPais(String code) {
        // Scans in array order, so "br" finds "BR" because case is ignored, and a null code
        // matches nothing.
        for (int i = 0; i < COUNTRY_CODES.length; i++) {
            if (COUNTRY_CODES[i].equalsIgnoreCase(code)) {
                return i;
            }
        }
        // -1 means the code is not in the table.
        return -1;
    }

    public String getPais(int index) {
        // An index outside the array, such as the -1 from getIndCodigoPais, throws
        // ArrayIndexOutOfBoundsException, so check the index first.
        return COUNTRY_NAMES[index];
    }
}
