/*
 * One parameter row, carrying a description, type, help text, a value string, a read flag, a
 * start_version number, a selection flag and the id of its ParamGroup. Several fields have two or
 * more accessor pairs under different names. Each pair reads and writes the same field, so a value
 * set under one name is seen under the others. ParametroRASDao persists the object through the
 * getName, getType and getMValor style pairs.
 */
package br.com.tellenia.vtkinstaller.model;

public class ParametroRAS {

    /**
     * sequence serves as the id: getId/setId and getSequence/setSequence all use it, and
     * ParametrosRAS.setValorPeloId matches on it.
     */
    private int sequence;
    private String name;
    private String type;
    /**
     * Boxed so that a NULL database column can come back as null.
     */
    private Boolean readonly;
    private String help;
    /**
     * Turns true once ParametrosRAS.setValorPeloId stores a value. Only its two accessors are
     * synchronized; the other fields have no such locking.
     */
    private boolean lido = false;
    private String mValor; // valor do parametro
    private int start_version;
    /**
     * Set by ParamGroup.saveParams right before insertion, and used by getParams as the lookup
     * filter.
     */
    private long groupId;
    private boolean isChecked = false;

    public ParametroRAS() {
       super();
    }

    public ParametroRAS(int sequence, String name, String type,
            Boolean readonly, String help, boolean lido, String mValor,
            int start_version, long groupId, boolean isChecked) {
        this.sequence = sequence;
        this.name = name;
        this.type = type;
        this.readonly = readonly;
        this.help = help;
        this.lido = lido;
        this.mValor = mValor;
        this.start_version = start_version;
        this.groupId = groupId;
        this.isChecked = isChecked;
    }

    /**
     * Unboxes readonly, so it throws NullPointerException when readonly is null, as it is after
     * the no-argument constructor; getReadonly returns the null instead.
     */
    public boolean getReadOnly(){
        return this.readonly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readonly = readOnly;
    }

    public int getId() {
        return sequence;
    }

    public void setId(int id) {
        this.sequence = id;
    }

    public String getDescricao() {
        return name;
    }

    public void setDescricao(String descricao) {
        this.name = descricao;
    }

    public void setTipo(String tipo) {
        this.type = tipo;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getValor() {
        return mValor;
    }

    public void setValor(String valor) {
        this.mValor = valor;
    }

    public synchronized boolean getLido() {
        return lido;
    }

    public synchronized void setLido(boolean lido) {
        this.lido = lido;
    }

    public void setStart_version(int start_version){ this.start_version = start_version; }

    public int getStart_version(){
        return this.start_version;
    }

    /**
     * These four accessors all read or write the same isChecked field.
     */
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
    public boolean getIsChecked() { return this.isChecked; }
    public boolean isChecked() { return this.isChecked; }
    public void setChecked(boolean isChecked) { this.isChecked = isChecked; }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public String getMValor() {
        return mValor;
    }

    public void setMValor(String mValor) {
        this.mValor = mValor;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return this.groupId;
    }
}
