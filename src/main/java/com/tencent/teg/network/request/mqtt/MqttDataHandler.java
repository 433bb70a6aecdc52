/*
 * Splits a TCP byte stream into MQTT-style packets and acts on the decoded ones. read drives a
 * step machine over shared fields: step -1 reads the one-byte header, -2 decodes the remaining
 * length and re-encodes it into buffer, -3 reads the body and parses header plus body with
 * createWireMessage, and 0 resets for the next packet. When input runs short, the partial state
 * stays in the fields, so the next read call resumes where the last one stopped. getResult wraps
 * the last parsed message in a CResponse, and handleCResponse acknowledges publishes and applies
 * configuration pushes.
 */
package com.tencent.teg.network.request.mqtt;

import com.tencent.android.tpush.im.protocol.ExceptionHelper;
import com.tencent.android.tpush.im.protocol.MqttException;
import com.tencent.android.tpush.im.protocol.wire.MqttExpandAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.module.cloud.CloudConfig;
import com.tencent.teg.network.error.NIORefusedError;
import com.tencent.teg.network.error.NInnerError;
import com.tencent.teg.network.error.NParseError;
import com.tencent.teg.network.error.NUnexpectedDataError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;
import com.tencent.teg.network.tcp.IAckHandler;
import com.tencent.teg.network.tcp.IDataHandler;
import com.tencent.teg.util.AndroidUtil;
import com.tencent.teg.util.Constants;
import com.tencent.teg.util.ToastUtil;
import com.tencent.teg.util.Logger;
import com.tencent.teg.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * TCP数据包拆包处理类
 */
public final class MqttDataHandler implements IDataHandler {

    // 包头
    private byte header;
    // 包类型
    private byte packetType;
    // 当前步骤的执行次数
    private int stepCount = 0;
    // 当前读取的步骤,-1:新包，-2:读取剩余长度，-3:读取body，0:读取完成
    private int step = -1;
    // 消息是否读取完整
    private boolean success;
    // 临时存放从tcp流读取的数据
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * One-byte scratch array shared by the header read and the remaining-length reads.
     */
    private byte[] bytes = new byte[ 1 ];
    // 剩余长度
    private long length = 0L;
    // 剩余长度解码时的乘数
    private int multiplier = 1;
    /**
     * Last packet parsed by readMessage or readBody; getResult reads it, so it must follow a
     * completed packet.
     */
    private MqttWireMessage wireMessage = null;

    /**
     * Decodes the remaining length seven bits per byte, low-order group first: each byte adds
     * (digit & 0x7f) times multiplier, and a set top bit means another byte follows. Example:
     * bytes 0xC1 then 0x02 give 65 + 2 * 128 = 321. Because length and multiplier are fields,
     * running out of input mid-number throws NIORefusedError and the next call continues the same
     * number.
     */
    private int readMessage( InputStream input ) throws NIORefusedError, IOException, NParseError {
        while ( hasAvailable( input,1 ) ) {
            int readLen = input.read( bytes );
            if ( readLen == -1 ) {
                throw new IOException( "the end of stream has been reached!" );
            }

            byte digit = bytes[0];
            length += (digit & 0x7f) * multiplier;
            multiplier *= 0x80;

            int continuation = (digit & 0x80);
            if ( continuation == 0 ) {
                // The length bytes are not kept as read; the decoded value is re-encoded and
                // appended after the header, so buffer holds the full fixed header for parsing.
                buffer.write( MqttWireMessage.encodeMBI( length ) );
                // 13: 心跳响应包，没有body
                if ( packetType == MqttWireMessage.MESSAGE_TYPE_PINGRESP ){
                    try {
                        wireMessage = MqttWireMessage.createWireMessage( buffer.toByteArray() );
                    } catch ( MqttException e ) {
                        throw new NParseError( e );
                    }
                    setStep( 0 );
                } else {
                    setStep( -3 );
                }
                return 1;
            }
            // 剩余长度最多占4个字节
            if ( multiplier > 0x200000 ) {
                throw new IOException( "malformed remaining length" );
            }
        }
        // Reached only when input ran out before the last length byte; read treats this error as a
        // wait, not a failure.
        throw new NIORefusedError( "inputstream cannot read 1 byte" );
    }

    /**
     * Scans every run of decimal digits and returns the largest one not above 1000000, or 0 when
     * none qualifies. Example: in "receive:42,to,a7,content:5000000" the runs are 42, 7 and
     * 5000000; the last is over the cap, so 42 is returned.
     */
    private static long parseMaxNumber(String input) {
        String regex = "\\d+";
        Matcher m = Pattern.compile(regex).matcher(input);

        long max = 0;
        while (m.find()) {
            long num = Long.parseLong(m.group(0));
            if (num <= 1000000 && num > max) {
                max = num;
            }
        }
        return max;
    }

    /**
     * 重置参数
     */
    private void reset() {
        this.stepCount = 0;
        // Setting success here lets the next loop pass in read see a finished packet and return.
        this.success = true;
        this.header = 0;
        this.length = 0;
        this.multiplier = 1;
        this.buffer.reset();
    }

    /**
     * 获取连接包
     * @param listener 连接结果回调
     * @return request
     * @throws Exception 数据异常
     */
    @Override
    public Request getConnPack( IAckHandler listener ) throws Exception {
        // ConnAckListener maps the connect acknowledgement's return code to success or fail on the
        // given handler, and ConnErrorListener also receives that handler.
        return new CMqttConnRequest( AndroidUtil.appId, false, 300, null, null, null, null,"1.0",AndroidUtil.mid,NetworkUtils.getLocalIp(),new ConnAckListener( this,listener ),new ConnErrorListener( this,listener ));
    }

    /**
     * 获取心跳包
     * @return request
     * @throws Exception 数据异常
     */
    @Override
    public Request getHeartBeatPack() throws Exception {
        return new CMqttHeartBeatRequest();
    }

    /**
     * 获取解析的结果
     * @return result
     */
    @Override
    public Object getResult() {
        String tag = "";
        // Only connection acks and ping responses get a tag; every other type keeps the empty tag.
        switch ( wireMessage.getType() ){
            case MqttWireMessage.MESSAGE_TYPE_CONNACK:
                tag = Constants.TCP_CONN;
                break;
            case MqttWireMessage.MESSAGE_TYPE_PINGRESP:
                tag = Constants.TCP_HEARTBEAT;
                break;
            default:
                break;
        }
        CResponse response = CResponse.success( wireMessage.getMessageId(), wireMessage, null );
        response.setTag( tag );
        return response;
    }

    /**
     * 处理CResponse中的result
     * @param response CResponse
     */
    @Override
    public void handleCResponse( CResponse response ) {
        final MqttWireMessage message = (MqttWireMessage) response.result;
        byte type = message.getType();
        switch ( type ) {
            case MqttWireMessage.MESSAGE_TYPE_PUBLISH:
                // The text built here feeds both the toast and the acknowledgement: parseMaxNumber
                // takes the largest number in it, which may come from the user id, the topic or
                // the payload.
                MqttPublish publish = (MqttPublish)message;
                StringBuilder sb = new StringBuilder();
                try {
                    // If the payload cannot be decoded, the exception is only printed and sb keeps
                    // the prefix already appended, so the toast and ack still go out.
                    sb.append( "receive:" ).append( publish.useId ).append( ",to," ).append( publish.topicName ).append( ",content:" )
                            .append( new String( publish.getPayload(),"UTF-8" ) );
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                ToastUtil.show( AndroidUtil.context,sb.toString() );
                MqttPubAck ack = new MqttPubAck(publish.topicName, publish.getMessageId(), AndroidUtil.appId, MqttDataHandler.parseMaxNumber(sb.toString()), 0,(byte)0);
                try {
                    // The ack is sent with null listeners and the TCP_NOACK tag; a failure to
                    // build or send it is only printed.
                    Request<MqttWireMessage> request = new CMqttRequest(ack.getMessageId(),ack.getSendByte(),null,null);
                    request.setTag(Constants.TCP_NOACK);
                    AndroidUtil.sendTcpRequest(request);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;
            // Heartbeat packets need no handling here.
            case MqttWireMessage.MESSAGE_TYPE_PINGREQ:
            case MqttWireMessage.MESSAGE_TYPE_PINGRESP:
                break;
            case MqttWireMessage.MESSAGE_TYPE_EXPANDACK:
                final MqttExpandAck expandAck = (MqttExpandAck)message;
                JSONObject jsonObject;
                String ruleId = null;
                // A bad resultJson or a missing ruleId is logged and reported, and ends handling
                // with no update and no acknowledgement.
                try {
                    jsonObject = new JSONObject(expandAck.resultJson);
                    ruleId = jsonObject.getString("ruleId");
                } catch (Exception e) {
                    Logger.error( e,"update config,parse json error" );
                    AndroidUtil.mqttReport(Constants.REPORT_TYPE_UPDATE_CONFIG, 10113, message.getMessageId(), null, -1, "parse json error", e);
                    break;
                }
                // Command 101 hands the message id to updateConfig and returns before the
                // acknowledgement calls below, so it posts no ack from this method.
                if (101 == expandAck.command) {
                    CloudConfig.INSTANCE.updateConfig(message.getMessageId(), jsonObject);
                    return;
                }
                // Any Throwable from the command handlers leads to ack code -3; normal completion,
                // including unknown commands that reach default, posts ack code 0 with the ruleId.
                try {
                    switch (expandAck.command) {
                        case 103:
                            // Errors from updateCurrentEnv or the channel check are only logged,
                            // so this command still posts ack 0; the channel check runs only when
                            // the update returns true.
                            try {
                                if (CloudConfig.INSTANCE.updateCurrentEnv(jsonObject)) {
                                    AndroidUtil.checkTcpChannel();
                                }
                            } catch (Exception e) {
                                Logger.error( e,"reHorse race failed" );
                            }
                            break;
                        case 105:
                            CloudConfig.INSTANCE.updateIPs(jsonObject);
                            break;
                        case 107:
                            CloudConfig.INSTANCE.updatePatch(message.getMessageId(), jsonObject);
                            break;
                        case 111:
                            CloudConfig.INSTANCE.updateLogDebugOpen(jsonObject);
                            break;
                        case 113:
                            CloudConfig.INSTANCE.clearReportLog(jsonObject);
                            break;
                        case 115:
                            CloudConfig.INSTANCE.updateLogReportOpen(jsonObject);
                            break;
                        case 121:
                            CloudConfig.INSTANCE.updateHttpCacheOpen(jsonObject);
                            break;
                        // These labels are byte casts, so command is matched against negative
                        // values here.
                        case (byte)-125:
                            CloudConfig.INSTANCE.updateServiceOpen(jsonObject);
                            break;
                        case (byte)-123:
                            // Same pattern as command 103: redirectIP returning true triggers the
                            // channel check, and errors are logged rather than acked as failures.
                            try {
                                if (CloudConfig.INSTANCE.redirectIP(jsonObject)) {
                                    AndroidUtil.checkTcpChannel();
                                }
                            } catch (Exception e) {
                                Logger.error(e,"reHorse race failed");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    CloudConfig.INSTANCE.postUpdateConfigAck(ruleId, -3, "UPDATE CONFIG FAILED!");
                    break;
                }
                CloudConfig.INSTANCE.postUpdateConfigAck(ruleId, 0, null);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化参数
     */
    @Override
    public void init() {
        // Puts the step machine back to a new packet and clears all partial state.
        step = -1;
        reset();
    }

    /**
     * 消息是否读取完整
     * @return boolean
     */
    @Override
    public boolean isSuccess() {
        // False while a packet is in progress inside read, and true again once reset has run after
        // a full packet.
        return success;
    }

    /**
     * Reads the whole body at once, and only when available() reports at least length bytes;
     * otherwise it throws NIORefusedError and keeps buffer and length for the next call. The array
     * holds header, length bytes and body, the body lands after the buffered bytes, and those
     * bytes are then copied to the front. Example: one header byte, two length bytes and length
     * 321 give a 324-byte array with the body read at offset 3.
     */
    private int readBody( InputStream input ) throws IOException, NUnexpectedDataError, NParseError {
        byte[] all = new byte[(int) (buffer.size() + length)];
        if ( hasAvailable( input,all.length - buffer.size() ) ) {
            int readLen = input.read( all,buffer.size(),all.length - buffer.size() );
            if ( readLen == -1 ) {
                throw new IOException( "the end of stream has been reached!" );
            }
        } else {
            throw new NIORefusedError( "inputstream cannot read 1 byte" );
        }

        byte[] headerAndMBI = buffer.toByteArray();
        System.arraycopy(headerAndMBI, 0, all, 0, headerAndMBI.length );

        // 解析消息
        try {
            wireMessage = MqttWireMessage.createWireMessage( all );
        } catch ( MqttException e ) {
            throw new NParseError( e );
        }
        setStep( 0 );
        return 1;
    }

    /**
     * available() only estimates what can be read without blocking; the step machine uses it to
     * avoid blocking on a partial packet.
     */
    private static boolean hasAvailable( InputStream input,int len ) throws IOException {
        int availableLen = input.available();
        return availableLen >= len;
    }

    /**
     * stepCount restarts only when the step actually changes, so it counts loop passes spent in
     * one step.
     */
    private void setStep( int step ) {
        if ( this.step != step ) {
            stepCount = 0;
        }
        this.step = step;
    }

    /**
     * 通过inputStream这个字节流读取数据，数据不足时等待下一次读取
     *
     * @param input InputStream
     * @return int 本次完成的读取步骤数
     * @throws IOException IO异常
     * @throws NUnexpectedDataError 非预期的数据错误
     * @throws NInnerError 内部错误
     */
    @Override
    public int read( InputStream input )
            throws Exception {
        int read = 0;
        // Returns 0 at once when nothing is available, leaving any partial packet untouched.
        if ( input.available() == 0 ) {
            return read;
        }
        // Marks a packet in progress; only reset in step 0 sets it back to true.
        success = false;

        try {
            do {
                // After step 0 has reset the fields, this pass ends the call with step -1, so one
                // call delivers at most one complete packet and leaves further bytes for later
                // calls.
                if ( isSuccess() ) {
                    step = -1;
                    return read;
                }

                // Guards against a step that never advances: with the post-increment, the 22nd
                // pass in the same step throws.
                if ( stepCount++ > 20 ) {
                    throw new NInnerError( "the duration of the current step is too long!" );
                }

                int readLen = 0;

                switch ( step ) {
                    // 新包
                    case -1:
                        if ( hasAvailable( input, 1 ) ) {
                            int headerLen = input.read( bytes );
                            if ( headerLen == -1 ) {
                                throw new IOException( "the end of stream has been reached!" );
                            }
                            this.header = bytes[0];
                            // The high four bits give the type; the mask already limits it to
                            // 0..15, so the check below only rejects type 0.
                            this.packetType = (byte) ((header >>> 4) & 0x0F);
                            if ( packetType <= 0 || packetType > 15 ) {
                                throw new NUnexpectedDataError( ExceptionHelper.createMqttException( 32108 ) );
                            }
                            // The header byte is kept because the parser needs the packet from its
                            // first byte.
                            buffer.write( header );
                            setStep( -2 );
                            readLen++;
                        } else {
                            throw new NIORefusedError( "inputstream cannot read 1 byte" );
                        }
                        break;

                    // 读取剩余长度
                    case -2:
                        readLen = readMessage( input );
                        break;

                    // 读取body
                    case -3:
                        readLen = readBody( input );
                        break;

                    // 包读取完成
                    case 0:
                        reset();
                        break;
                    default:
                        throw new NInnerError( "illegal step value!" );
                }

                // read sums completed steps, not bytes.
                read += readLen;
            } while ( step == 0 || input.available() != 0 );

            // Reached when input ran out before a packet finished; the fields keep the progress
            // for the next call.
            Logger.info("read data len: %d, but the package is not full,step: %d", read, step);
            return read;
        } catch ( NIORefusedError e ) {
            // A short stream is not treated as an error: the partial state is kept and the next
            // read call continues it.
            Logger.debug( "imperfect pack to wait next pack", e );
        } catch ( Exception e ) {
            Logger.debug( "imperfect pack to reconn", e );
            // Any other failure discards the buffered bytes and counters before the error reaches
            // the caller.
            reset();
            throw e;
        }
        return read;

    }

}
