/*
 * Integer codes shared across the app, grouped by prefix: Bluetooth messages, order and order-item
 * results, log kinds, profile and registration results, port types, page indices, confirmation
 * results, command test states and photo types. Being an interface of constants only, they can be
 * read statically or inherited by an implementing class. The values repeat across groups, for
 * example 1 is both MSGBT_CONEXAO_CAIU and MSGORDERS_GETORDERS_OK, so a code only has meaning
 * together with the group it is compared against.
 */
package br.com.tellenia.vtkinstaller.util;

/**
 * <p/>
 * Contantes do Sistema
 * (--- BLUETOOTH ---)
 */
public interface Constants
{
    /**
     * Bluetooth message codes run from 1 to 12 with no gaps, so each value is distinct within this
     * group.
     */
    public static final int MSGBT_CONEXAO_CAIU                  = 1;
    public static final int MSGBT_LEITURA_BT                    = 2;
    public static final int MSGBT_INICIA_CONEXAO                = 3;
    public static final int MSGBT_TERMINA_CONEXAO_OK            = 4;
    public static final int MSGBT_TERMINA_CONEXAO_ERRO          = 5;
    public static final int MSGBT_REFRESH_LISTA_PARAMETROS      = 6;
    public static final int MSGBT_RECARREGA_VALORES_PARAMETROS  = 7;
    public static final int MSGBT_SEM_CONEXAO                   = 8;
    public static final int MSGBT_COMANDO_DETALHE               = 9;
    public static final int MSGBT_REFRESH_LISTA_PORTAS          = 10;
    public static final int MSGBT_RECARREGA_VALORES_PORTAS      = 11;
    public static final int MSGBT_RECARREGA_VALOR_PARAMETRO     = 12;

    //--- INTENT CONST ---
    public static final int MSGORDERS_GETORDERS_OK              = 1;
    public static final int MSGORDERS_GETORDERS_ERRO            = 2;
    public static final int MSGITENSORDERS_GETITENSORDERS_OK    = 1;
    public static final int MSGITENSORDERS_GETITENSORDERS_ERRO  = 2;
    /**
     * The log group starts at 0 with the "no log" value, while the result groups above and below
     * start at 1. An int left at its default of 0 therefore means no log here.
     */
    public static final int MSGLOG_NAO_GERA_LOG                 = 0;
    public static final int MSGLOG_LIMPA_LOG                    = 1;
    public static final int MSGLOG_ENVIA_COMANDO                = 2;
    public static final int MSGLOG_AVISO_RECEBIDO               = 3;
    public static final int MSGLOG_DADOS_RECEBIDOS              = 4;
    public static final int MSGLOG_ERRO                         = 5;
    public static final int MSGPROFILE_GRAVA_INSTALLER_OK       = 1;
    public static final int MSGPROFILE_GRAVA_INSTALLER_ERRO     = 2;
    public static final int MSGRG_REGISTRO_OK                   = 1;
    public static final int MSGRG_REGISTRO_ERRO                 = 2;
    public static final int MSGRG_REGISTRO_FECHAR               = 3;

    //--- TYPE PORTA
    public static final int PORTA_DIGITAL_ENTRADA               = 1;
    /**
     * Port types use 1 to 4, covering digital and analog ports, each as input or output.
     */
    public static final int PORTA_DIGITAL_SAIDA                 = 2;
    public static final int PORTA_ANALOGICA_ENTRADA             = 3;
    public static final int PORTA_ANALOGICA_SAIDA               = 4;

    //--- CHAMADA DAS ACTIVITIES
    public static final int PAGINA_MAIN_ORDENS_INSTALACAO       = 0;
    /**
     * The MAIN pages use 0 to 2 and the DISP pages use 0 to 4. Both sequences start at 0 and run
     * without gaps, so they also work as zero-based positions, and the two groups overlap in
     * value.
     */
    public static final int PAGINA_MAIN_DISPOSITIVOS            = 1;
    public static final int PAGINA_MAIN_PROFILE                 = 2;
    public static final int PAGINA_DISP_TOOLS                   = 0;
    public static final int PAGINA_DISP_COMANDOS                = 1;
    public static final int PAGINA_DISP_PARAMETROS              = 2;
    public static final int PAGINA_DISP_PORTAS                  = 3;
    public static final int PAGINA_DISP_DETALHES                = 4;

    //--- INTENT CONFIRMAÇÃO
    public static final int MSGCONFIRM_REENVIA_OK               = 1;
    public static final int MSGCONFIRM_REENVIA_ERRO             = 2;
    public static final int MSGCONFIRM_CONFIRMACAO_OK           = 3;
    public static final int MSGCONFIRM_CONFIRMACAO_ERRO         = 4;

    //--- STATUS DE TESTES DOS COMANDOS
    public static final int TESTE_NAO_INICIADO                  = 0;
    /**
     * Command test states run from 0 to 3. An int field that was never set reads 0, which is
     * TESTE_NAO_INICIADO.
     */
    public static final int TESTE_INICIADO                      = 1;
    public static final int TESTE_OK                            = 2;
    public static final int TESTE_ERRO                          = 3;

    //--- TIPO DE FOTOS
    public static final int TIPO_FOTO_ITEM_ORDER_FRENTE_VEICULO         = 0;
    /**
     * Photo kinds for an order item use 0 to 4, with OUTROS as the last value.
     */
    public static final int TIPO_FOTO_ITEM_ORDER_FRENTE_DOCUMENTO       = 1;
    public static final int TIPO_FOTO_ITEM_ORDER_VERSO_DOCUMENTO        = 2;
    public static final int TIPO_FOTO_ITEM_ORDER_LOCAL_INSTALACAO       = 3;
    public static final int TIPO_FOTO_ITEM_ORDER_OUTROS                 = 4;

}
