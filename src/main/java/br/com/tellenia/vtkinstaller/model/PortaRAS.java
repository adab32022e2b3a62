package br.com.tellenia.vtkinstaller.model;

/**
 * One I/O port of the device. mTipo takes the codes used in PortasRAS: 1 for digital input, 2 for
 * digital output, 3 for analog.
 */
public class PortaRAS {
    private int mId; // endereco
    private String mDescricao; // descricao da porta
    private int mTipo; // tipo da porta
    private String mHelp; // Texto de ajuda sobre a porta
    private String mValor; // valor da porta
    /**
     * Starts false and becomes true only when setValorPeloId stores a value read from the device.
     */
    private boolean mLido;  // quer dizer que o valor foi lido do RAS

    public PortaRAS() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String descricao) {
        this.mDescricao = descricao;
    }

    public int getTipo() { return mTipo; }

    public void setTipo(int tipo) {
        this.mTipo = tipo;
    }

    public String getHelp() {
        return mHelp;
    }

    public void setHelp(String help) {
        this.mHelp = help;
    }

    public String getValor() {
        return mValor;
    }

    public void setValor(String valor) {
        this.mValor = valor;
    }

    public boolean getLido() {
        return mLido;
    }

    public void setLido(boolean lido) {
        this.mLido = lido;
    }
}
