package br.com.tellenia.vtkinstaller.model.Response;

/**
 * One value a command asks for before it is sent: what it is, an example, and the value typed.
 */
public class CommandParam {
    private String description;
    private String example;
    private String value;

    public String getDescription() {
        return description;
    }

    public String getExample() {
        return example;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only the value has a setter; description and example are only read.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
