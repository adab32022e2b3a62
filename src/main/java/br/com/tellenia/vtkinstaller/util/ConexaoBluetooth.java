/*
 * Manages one Bluetooth RFCOMM link to a remote device and its password handshake. The socket,
 * streams, threads and connection state live in static fields, so every instance returned by
 * getInstance shares them. conectaDispositivo resolves the device and starts ConnectThread, which
 * opens the socket and calls fazLoginSocket. fazLoginSocket fetches the streams and, after a
 * one-second delay, sends the password and starts ConnectedThread. ConnectedThread finishes a
 * challenge-response login while in STATE_CONNECTING, then starts HeartBeatBTThread and forwards
 * later data to the two Android handlers. setHandler must be called before connecting, because
 * connection events are posted to that handler without a null check.
 */
package br.com.tellenia.vtkinstaller.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Most of the state is static, so instance setters and getters such as setEndereco or setMmSocket
 * read and write values shared by all instances.
 */
public class ConexaoBluetooth {

    /**
     * Set true only after the device answers the login with BT+AUTENTICADO. Reset to false on
     * failure, wrong password, dropped link or a send attempt while in STATE_NONE.
     */
    private static boolean conectado = false;
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static String dispositivoConectado = "";
    private static String mImeiDevice = "";
    private static BluetoothDevice mBluetoothDevice = null;
    private static InstallerOrderItem mInstallerOrderItem = null;
    // Bluetooth
    private static final String NAME_INSECURE = "BluetoothChatInsecure";
    private static final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Taken once at class load. Per the Android API, this is null on hardware without a Bluetooth
     * adapter.
     */
    private static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private static Handler mHandler = null;
    private static Handler mLogHandler = null;

    private static String mVersaoDispositivo;

    /**
     * Seconds counter advanced by HeartBeatBTThread. It is not reset between connections unless
     * setCountHB is called.
     */
    private long mCountHB = 0;

    public long getCountHB() {
        return mCountHB;
    }

    public void setCountHB(long countHB) {
        this.mCountHB = countHB;
    }

    /**
     * Unlike getInstance, this also clears conectado. setHandler must be called afterwards,
     * because both entry points leave mHandler null.
     */
    public static void initInstance() {
        if (instance == null) {
            instance = new ConexaoBluetooth();
            mEstado = STATE_NONE;

            mHandler = null;
            conectado = false;

            Log.d(AppUtil.getTag(), "Criou instancia Bluetooth");
        }
    }

    /**
     * Instance field set by conectaDispositivo. ConnectThread's constructor reads it, so the
     * address must be resolved before the thread is created.
     */
    BluetoothDevice mDevice = null;



    public static boolean getConectado() {
        return conectado;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public static void setHandler(Handler handler) {
        ConexaoBluetooth.mHandler = handler;
    }

    public static String getVersaoDispositivo() {
        return mVersaoDispositivo;
    }

    public static void setVersaoDispositivo(String versao) {
        mVersaoDispositivo = versao;
    }

    public static String getImeiDevice() {
        return mImeiDevice;
    }

    public static void setImeiDevice(String imeiDevice) {
        mImeiDevice = imeiDevice;
    }

    /**
     * Uses the read thread's cancel when one is running. Otherwise it closes whatever socket and
     * streams exist, which also covers a link still inside ConnectThread or fazLoginSocket.
     */
    public void desconectaBluetooth() {
        if (mThreadConnected != null) {
            mThreadConnected.cancel();
        } else {
            disconectaSPP();
        }
    }

    /**
     * Logs each byte as a signed decimal, so a byte 0xFF prints as -1 and LF prints as 10.
     */
    public void imprimeBuf(byte[] buf, int tam) {
        String sb = "";
        for (int i = 0; i < tam; i++) {
            sb += (int) buf[i] + " ";
        }
        Log.d(AppUtil.getTag(), "ImprimeBuf=" + sb);
    }

    public static InstallerOrderItem getInstallerOrderItem() {
        return mInstallerOrderItem;
    }

    /**
     * Replaces LF and CR with spaces in place and keeps the length. Offsets counted from the end
     * of the message, used to extract the random token, therefore still point to the same
     * characters.
     */
    private void limpaBuffer(byte[] buf, int tam) {
        for (int i = 0; i < tam; i++) {
            if (buf[i] == 0xA || buf[i] == 0xD) {
                buf[i] = 0x20;
            }
        }
    }

    private static final String NAME_SECURE = "BluetoothChatSecure";

    /**
     * Return the current connection state. *
     */
    public synchronized int getEstado() {
        return mEstado;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    public synchronized void setEstado(int state) {
        mEstado = state;
    }


    // Member fields
    private static int mEstado;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device


    private static String mEndereco;
    private static String mHostName;
    private static String mSenha;
    private static ConexaoBluetooth instance = null;


    /**
     * Lazily creates the shared instance. Callers on several threads are not synchronized here.
     */
    public static ConexaoBluetooth getInstance() {
        if (instance == null) {
            instance = new ConexaoBluetooth();
            mEstado = STATE_NONE;
            mHandler = null;
        }
        return instance;
    }

    // Hash MD5 em hexadecimal com 32 digitos

    public static String getMD5(String s) {
        // BigInteger.toString(16) drops leading zero nibbles, so the loop pads to 32 hex digits.
        // For example, a digest starting with byte 0x0a gives 31 digits and one '0' is prepended.
        MessageDigest m;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            System.out.println("Exception while encrypting to md5");
            ex.printStackTrace();
            m = null;
        }

        m.update(s.getBytes(), 0, s.length());
        String hash = new BigInteger(1, m.digest()).toString(16);
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }

    public String getEndereco() {
        return mEndereco;
    }

    public void setEndereco(String endereco) {
        this.mEndereco = endereco;
    }

    public String getSenha() {
        return mSenha;
    }

    public void setSenha(String senha) {
        this.mSenha = senha;
    }

    /**
     * BluetoothAdapter.getRemoteDevice rejects addresses whose hex letters are lowercase, so a
     * failed lookup is retried with the uppercased address. The UI handler is told the connection
     * is starting before the blocking work moves to ConnectThread.
     */
    public void conectaDispositivo () {

        try {
            mDevice = mBluetoothAdapter.getRemoteDevice(getEndereco());
        } catch (Exception err) {
            mDevice = mBluetoothAdapter.getRemoteDevice(getEndereco().toUpperCase());
        }

        Log.d(AppUtil.getTag(), "Entrou no conecta end===" + getEndereco());
        enviaMensagemHandlerBT(Constants.MSGBT_INICIA_CONEXAO, "Iniciando Conexao");

        conectado = false;
        // Start the thread to connect with the given device
        mThreadConnect = new ConnectThread();
        mThreadConnect.start();
    }

    /**
     * Returns null when no device is resolved. Otherwise it invokes the device's
     * createInsecureRfcommSocket through reflection, fixed on RFCOMM channel 1, without any UUID
     * lookup.
     */
    private synchronized BluetoothSocket getInsecureRfcommSocketByReflection()
            throws Exception {

        if (mDevice == null) {
            return null;
        }

        final Class<? extends BluetoothDevice> classs =
                mDevice.getClass();

        final Method method =
                classs.getMethod("createInsecureRfcommSocket",
                        int.class);
        return (BluetoothSocket) method.invoke(mDevice, 1);

    }



    /**
     * The constructor only prepares the socket, and a creation failure leaves mmSocket null. run
     * then turns that null into the same IOException path as a failed connect.
     */
    private class ConnectThread extends Thread {

        public ConnectThread() {
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            if (mDevice != null)
                Log.d(AppUtil.getTag(), "conctando no device = " + mDevice.getAddress() + "  -  " + mDevice.getName());

            try {
                // SDK levels below 10 go through the reflective channel-1 socket. Newer ones open
                // an insecure socket to the fixed service UUID.
                if (Build.VERSION.SDK_INT < 10) {
                    tmp = getInsecureRfcommSocketByReflection();
                } else {
                    tmp = mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                }
            } catch (Exception err) {
                err.printStackTrace();
                Log.e(AppUtil.getTag(), "Socket create() failed", err);
                tmp = null;
            }

            setMmSocket(tmp);
            Log.d(AppUtil.getTag(), "Guardou o mmsocket" + getMmSocket() + " Device=" + mDevice.getAddress());
        }

        public void run() {
            Log.i(AppUtil.getTag(), "BEGIN mConnectThread Socket");

            // The state stays STATE_CONNECTING after a successful connect. It becomes
            // STATE_CONNECTED only when ConnectedThread receives the authentication reply.
            setEstado(STATE_CONNECTING);

            // Cancel discovery because it will slow down the connection
            mBluetoothAdapter.cancelDiscovery();

            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                Log.d(AppUtil.getTag(), "FAZENDO CONEXAO =-=-=-=-=-=-==-=-=-=");
                if (getMmSocket() == null) {
                    throw new IOException("Socket create() failed");
                }
                getMmSocket().connect();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(AppUtil.getTag(), "NAO CONECTOU --------" + getEstado());
                // The error is reported only if the state is still CONNECTING. If another thread
                // already moved the state away, for example by disconnecting, nothing is posted.
                if (getEstado() == STATE_CONNECTING) {
                    // Close the socket
                    setEstado(STATE_NONE);
                    disconectaSPP();
                    enviaMensagemHandlerBT(Constants.MSGBT_TERMINA_CONEXAO_ERRO, "Nao conectou!!");
                    conectado = false;
                }
                return;
            }


            // Reset the ConnectThread because we're done
            synchronized (this) {
                mThreadConnect = null;
            }

            // Start the connected thread
            Log.d(AppUtil.getTag(), "Conectou");
            // Runs on this thread. The streams are set up here, and the password send and the read
            // loop are handed to another thread.
            fazLoginSocket();
        }

    }

    /**
     * Runs only while the state is STATE_CONNECTED, checked before each one-second sleep. Any
     * disconnect, which sets STATE_NONE, ends the loop within about a second.
     */
    private class HeartBeatBTThread extends Thread {

        public HeartBeatBTThread() {
            Log.d(AppUtil.getTag(), "Iniciou a thread de heartbeat");
        }

        public void run() {
            while (getEstado() == STATE_CONNECTED) {
                mCountHB++;
                // Log output is thinned to every 30 ticks. A heartbeat goes out every 60 ticks,
                // and the state is re-checked after the sleep so nothing is sent on a link that
                // dropped meanwhile.
                if (mCountHB % 30 == 0) {
                    Log.d(AppUtil.getTag(), "thread de heartbeat antes do sleep c=" + mCountHB);
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // envia Heartbeat a cada 60 segundos
                if (mCountHB % 60 == 0) {
                    // Se ainda estiver conectado
                    if (getEstado() == STATE_CONNECTED ) {
                        Log.d(AppUtil.getTag(), "Enviado HeartBeat");

                        enviaMensagemBT("HeartBeat=" + mCountHB);
                    }
                }
            }
        }


    }



    private static ConnectThread mThreadConnect = null;
    private static ConnectedThread mThreadConnected = null;
    private static HeartBeatBTThread mThreadHeartBeatBT=null;


    /**
     * Single reader of mmInStream. Each read is treated as one complete message, so a reply split
     * across two reads or two replies in one read are parsed as they arrive.
     */
    public class ConnectedThread extends Thread {

        private String randomico;

        public ConnectedThread() {
            // Relies on fazLoginSocket having stored a non-null input stream first.
            Log.d(AppUtil.getTag(), "create ConnectedThread  soc=" + mmInStream.toString());
        }

        public void run() {
            Log.i(AppUtil.getTag(), "BEGIN mConnectedThread");
            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to the InputStream while connected
            int cont = 0;
            while (true) {
                try {
                    cont++;
                    Log.d(AppUtil.getTag(), "Vai ler o socket BT1=" + cont);

                    // A null stream means disconectaSPP has run. This happens, for example, after
                    // the unexpected-reply branch further down, whose loop iteration ends here on
                    // the next pass.
                    if (mmInStream == null) {
                        Log.d(AppUtil.getTag(), "Conexao Caiuxxxxxx !!!!" + cont);
                        setEstado(STATE_NONE);
                        enviaMensagemHandlerBT(Constants.MSGBT_CONEXAO_CAIU, "Conexao Caiux");
                        conectado = false;
                        enviaMensagemHandlerLog(Constants.MSGLOG_ERRO, "Conexao Caiu !!!x");
                        break;
                    } else {
                        Log.d(AppUtil.getTag(), "Vai ler o socket BT=" + mmInStream.toString());

                        // Read from the InputStream
                        // One byte is kept free for the terminator below
                        bytes = mmInStream.read(buffer, 0, buffer.length - 1);
                        // At end of stream, read returns -1, so indexing buffer[-1] throws. The
                        // catch below then reports the link as dropped.
                        buffer[bytes] = 0;

                        imprimeBuf(buffer, bytes);
                        limpaBuffer(buffer, bytes);
                        imprimeBuf(buffer, bytes);
                        String readMessage = new String(buffer, 0, bytes, "UTF-8");

                        Log.d(AppUtil.getTag(), "Recebeu alguma coisa1= " + cont + " tam=" + bytes);
                        imprimeBuf(buffer, bytes);
                        Log.d(AppUtil.getTag(), "Recebeu = " + readMessage);
                        Log.d(AppUtil.getTag(), "Recebeu alguma coisa2= " + cont + "  estado=" + getEstado() + " ee=" + STATE_CONNECTING);
                        if (getEstado() == STATE_CONNECTING) {
                            // A valid login reply needs the 15-character prefix and a '*'. Example
                            // after CR/LF became spaces: "BT+AUTENTICADO:V1*IMEI/abcdefghij  "
                            // gives version "V1", IMEI "IMEI" and token "abcdefghij".
                            if (readMessage.length() >= 15 && (readMessage.substring(0, 15)).equals("BT+AUTENTICADO:") && readMessage.indexOf("*") >= 0) {
                                // Login ok
                                setEstado(STATE_CONNECTED);
                                Log.d(AppUtil.getTag(), "autenticado-c1=" + readMessage.length() + "str ret=" + readMessage);
                                int iSenha = readMessage.indexOf("*");

                                String versao = readMessage.substring(15, iSenha);
                                Log.d(AppUtil.getTag(), "v=" + versao);
                                // aqui ele pega os 10 digitos sem o ENTER
                                randomico = readMessage.substring(readMessage.length() - 12, readMessage.length() - 2);
                                Log.d(AppUtil.getTag(), "r=" + randomico);

                                Log.d(AppUtil.getTag(), "Address1=" + getEndereco() + "  estado=" + getEstado() + " Versao=" + versao + "randomico entrada=" + randomico);
                                ConexaoBluetooth.setVersaoDispositivo(versao);
                                enviaMensagemHandlerBT(Constants.MSGBT_TERMINA_CONEXAO_OK, "Conexao OK");
                                conectado = true;
                                enviaMensagemHandlerLog(Constants.MSGLOG_AVISO_RECEBIDO, "Conexao OK");

                                int indexSep=readMessage.indexOf("/");

                                // Without a '/' in the reply, the stored device IMEI is cleared
                                // rather than left from a previous connection.
                                if (indexSep >= 0) {
                                    String imei = readMessage.substring(iSenha + 1, indexSep);

                                    Log.d(AppUtil.getTag(), "btimei=" + imei);
                                    setImeiDevice(imei);
                                } else {
                                    setImeiDevice("");
                                }

                                Log.d(AppUtil.getTag(), "r0=" + randomico);
                                    // The challenge answer is the MD5 hex of the token wrapped in
                                    // fixed text, cut to its first 10 hex digits. It is sent as
                                    // BTCSENHA while the state is already CONNECTED.
                                    randomico = "oIbAfXbXx " + randomico + " xBxCx";
                                Log.d(AppUtil.getTag(), "r00=" + randomico);
                                    randomico = getMD5(randomico);
                                    Log.d(AppUtil.getTag(), "r2=" + randomico);
                                    randomico = randomico.substring(0, 10);
                                    Log.d(AppUtil.getTag(), "r3=" + randomico);
                                    enviaMensagemBT("BTCSENHA: " + randomico);

                                // Iniciar heart beat
                                mThreadHeartBeatBT = new HeartBeatBTThread();
                                mThreadHeartBeatBT.start();
                            } else {
                                // outra coisa de errado
                                if (readMessage.length() >= 8 && (readMessage.substring(0, 8)).equals("BT+ERRO1")) {
                                    // SENHA errada
                                    disconectaSPP();
                                    Log.d(AppUtil.getTag(), "Address100=" + getEndereco() + "  estado=" + getEstado());
                                    enviaMensagemHandlerBT(Constants.MSGBT_TERMINA_CONEXAO_ERRO, "SENHA ERRADA");
                                    conectado = false;
                                    enviaMensagemHandlerLog(Constants.MSGLOG_AVISO_RECEBIDO, "SENHA ERRADA");
                                    break;
                                } else {
                                    // Recebeu uma string inexperada desconectar
                                    Log.d(AppUtil.getTag(), "Recebeu string inexperada fazendo conexao =|" + readMessage + "|");
                                    // The connection is closed but the loop does not break. The
                                    // next pass finds mmInStream null and posts the
                                    // dropped-connection messages.
                                    setEstado(STATE_NONE);
                                    disconectaSPP();
                                }
                            }
                        } else {
                            // Recebeu algo depois da autenticacao
                            if (getEstado() == STATE_CONNECTED) {
                                // Every post-login read reaches the BT handler raw, including
                                // command replies that are kept out of the log below.
                                enviaMensagemHandlerBT(Constants.MSGBT_LEITURA_BT, readMessage);

                                int isComando=0;

                                // Ignora os comandos que nao sao envio de mensagem
                                if (readMessage.length() > 9 && readMessage.substring(0, 9).equals("OK/PARAM/")) {
                                    isComando=1;
                                }
                                if (readMessage.length() > 9 && readMessage.substring(0, 9).equals("OK/PORTA/")) {
                                    isComando=1;
                                }
                                // IMEI
                                if (readMessage.length() >= 27 && (readMessage.substring(0, 12)).equals("OK/PARAM/69/")) {
                                    Globais.getInstance().setDevice_code(readMessage.substring(12,27));
                                    Log.d(AppUtil.getTag(), "Pegou imeix=" + Globais.getInstance().getDevice_code());
                                }


                                if (isComando == 0) {

                                    // Removes the "+RET:" prefix only when something follows it.
                                    // Example: "+RET:abc" is logged as "abc".
                                    if (readMessage.length()>5 && (readMessage.substring(0, 5)).equals("+RET:")) {
                                        readMessage = readMessage.substring(5, readMessage.length());
                                    }

                                    Log.d(AppUtil.getTag(), "Enviando mensagem para aba de detalhes = " + readMessage);
                                    enviaMensagemHandlerLog(Constants.MSGLOG_DADOS_RECEBIDOS, readMessage);
                                }
                            }
                        }

                    }
                } catch (Exception err) {
                    // Any failure, whether an IOException from a closed socket, a bad index or a
                    // parse error, is treated as a dropped link. The error from disconectaSPP is
                    // swallowed so the notifications still go out.
                    Log.e(AppUtil.getTag(), "Conexao Caiu !!!!", err);
                    setEstado(STATE_NONE);
                    try {
                        disconectaSPP();
                    } catch (Exception e) {
                        Log.e(AppUtil.getTag(), "caiu 2");
                    }
                    enviaMensagemHandlerBT(Constants.MSGBT_CONEXAO_CAIU, "Conexao Caiu");
                    conectado = false;
                    enviaMensagemHandlerLog(Constants.MSGLOG_ERRO, "Conexao Caiu !!!");

                    break;
                }
            }
            synchronized (this) {
                // Clears the shared reference so that desconectaBluetooth falls back to
                // disconectaSPP from now on.
                mThreadConnected = null;
            }
        }

		/*
         * Encerra a conexao
		 */

        public void cancel() {
            disconectaSPP();

            synchronized (this) {
                mThreadConnected = null;
                mThreadConnect  = null;
                mThreadHeartBeatBT = null;

            }

        }
    }


    /**
     * Posts to the log handler only when setLogHandler has supplied one. Send failures are printed
     * and not rethrown.
     */
    public void enviaMensagemHandlerLog(int tipo, Object readMessage) {
        Message msg = new Message();
        msg.what = tipo;
        msg.obj = readMessage;
        if (mLogHandler != null) {
            Log.d(AppUtil.getTag(), "Enviando para log handler=" + msg);
            try {
                mLogHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLogHandler(Handler handler) {
        mLogHandler = handler;
    }


    /**
     * Message.what carries one of the Constants.MSGBT codes and obj carries the text or data.
     */
    public void enviaMensagemHandlerBT(int tipo, Object readMessage) {
        Message msg = new Message();
        msg.what = tipo;
        msg.obj = readMessage;
        mHandler.sendMessage(msg);
    }

    public void setInstallerOrderItem(InstallerOrderItem installerOrderItem) {
        this.mInstallerOrderItem = installerOrderItem;
    }

    /**
     * Envia dados pelo socket conectado
     */

    public void enviaSocket(byte[] out) {
        try {
            if (mmOutStream != null) {
                mmOutStream.write(out);
            } else {
                Log.e(AppUtil.getTag(), "Exception during enviaSocket!!");
            }
        } catch (IOException e) {
            Log.e(AppUtil.getTag(), "Exception during enviaSocket", e);
        }
    }


    /**
     * Envia mesnagem para o dispositivo Bluetooth
     */

    public synchronized void enviaMensagemBT(String message, int tipo, String totalLen) {

        // Check that we're actually connected before trying anything
        if (getEstado() == STATE_NONE) {
            enviaMensagemHandlerBT(Constants.MSGBT_SEM_CONEXAO, "Sem Conexao");
            conectado = false;
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // String.getBytes uses the platform default charset.
            enviaSocket(message.getBytes());

            // Atualiza o log com o texto enviado
            if (tipo == 2) {
                Log.d(AppUtil.getTag(), "chegou no envia mensBt= "+ message + "  hand" + mLogHandler);
                if (mLogHandler != null) {
                    enviaMensagemHandlerLog(Constants.MSGLOG_ENVIA_COMANDO, totalLen);
                }
            }
        }
    }

    /**
     * Sends with tipo 0, so nothing is echoed to the log handler.
     */
    public synchronized void enviaMensagemBT(String message) {

        Log.d(AppUtil.getTag(), "--> Enviando para BT=" + message);
        enviaMensagemBT(message, 0, "");
    }

    /**
     * Each close error is ignored so the remaining resources are still released. Every reference
     * is nulled and the state set to STATE_NONE, which the read loop and heartbeat both watch.
     */
    public void disconectaSPP() {
        if (mmInStream != null) {
            try {
                mmInStream.close();
            } catch (Exception e) {
            }
            mmInStream = null;
        }

        if (mmOutStream != null) {
            try {
                mmOutStream.close();
            } catch (Exception e) {
            }
            mmOutStream = null;
        }

        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (Exception e) {
            }
            mmSocket = null;
        }

        setEstado(STATE_NONE);
    }

    /**
     * Must run after a successful connect, since it dereferences the socket. If getting the
     * streams fails, null streams are stored and the log lines below throw on this thread.
     */
    public void fazLoginSocket() {

        Log.d(AppUtil.getTag(), "SOCKET ENVIAR = " + getMmSocket().toString());

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the input and output streams of the connected socket
        try {
            tmpIn = getMmSocket().getInputStream();
            tmpOut = getMmSocket().getOutputStream();
        } catch (IOException e) {
            Log.e(AppUtil.getTag(), "temp sockets not created", e);
        }
        setMmInStream(tmpIn);
        setMmOutStream(tmpOut);

        Log.d(AppUtil.getTag(), "Guardou o socket " + getMmSocket().toString() + "  e as Streams : " + getMmOutStream().toString() + "  in=" + mmInStream.toString());
        Log.d(AppUtil.getTag(), "VAI ENVIAR MENSAGEM SOCKET STREAM=" + getMmOutStream().toString());

        // Espera um segundo antes de enviar a senha e iniciar a leitura
        Thread intencao = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                enviaMensagemBT("BTSENHA: " + getSenha() + "\n");

                Log.d(AppUtil.getTag(), "Guardou o socket " + getMmSocket().toString() + "  e as Streams : " + getMmOutStream().toString() + "  in=" + mmInStream.toString());
                // Start the thread to manage the connection and perform transmissions
                mThreadConnected = new ConnectedThread();
                mThreadConnected.start();

            }
        });
        intencao.start();

    }

    // Streams e socket da conexao
    private static OutputStream mmOutStream = null;
    /**
     * Shared by the sender, the reader and disconectaSPP. A null value is the signal that the link
     * is closed.
     */
    private static InputStream mmInStream = null;
    private static BluetoothSocket mmSocket = null;

    public InputStream getMmInStream() {
        return mmInStream;
    }

    public void setMmInStream(InputStream mmInStream) {
        this.mmInStream = mmInStream;
    }

    public BluetoothSocket getMmSocket() {
        return mmSocket;
    }

    public void setMmSocket(BluetoothSocket mmSocket) {
        this.mmSocket = mmSocket;
    }

    public OutputStream getMmOutStream() {
        return mmOutStream;
    }

    public void setMmOutStream(OutputStream mmOutStream) {
        this.mmOutStream = mmOutStream;
    }
}
