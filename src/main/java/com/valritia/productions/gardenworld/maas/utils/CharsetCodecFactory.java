/*
 * Frames text messages for a MINA connection. The encoder sends each message's toString as UTF-8.
 * The decoder, built on CumulativeProtocolDecoder, emits one String for each frame ending in the
 * two bytes '@@', and holds any partial frame until more bytes arrive. One encoder and one decoder
 * instance are created per factory and returned for every session.
 */
package com.valritia.productions.gardenworld.maas.utils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

import java.nio.charset.Charset;

/**
 * 考勤机连接的编解码：收发的消息都是 UTF-8 文字（解决中文乱码），收到的每条消息以 "@@" 结尾
 */
public class CharsetCodecFactory implements ProtocolCodecFactory {

    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            // Auto-expand lets a message of any length grow past the initial 64 bytes.
            IoBuffer buffer = IoBuffer.allocate(64).setAutoExpand(true);
            buffer.putString(message.toString(), CHARSET.newEncoder());
            // flip sets the limit to the written length and the position to 0, so exactly the
            // encoded bytes are sent.
            buffer.flip();
            out.write(buffer);
        }
    };

    /** 一条消息以 "@@" 结尾：没收完的部分留到下一次读取 */
    private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            // The check i + 1 < limit keeps the two-byte lookahead inside the data, so a lone
            // trailing '@' waits for the next read.
            for (int i = in.position(); i + 1 < in.limit(); i++) {
                if (in.get(i) == '@' && in.get(i + 1) == '@') {
                    int limit = in.limit();
                    // Narrowing the limit to just past the second '@' makes getString read one
                    // frame, delimiter included. For example, "ab@@cd" yields "ab@@" and leaves
                    // "cd" unread.
                    in.limit(i + 2);
                    out.write(in.getString(CHARSET.newDecoder()));
                    in.limit(limit);
                    // Returning true makes CumulativeProtocolDecoder call doDecode again, so every
                    // complete frame in one read is emitted.
                    return true;
                }
            }
            // Returning false keeps the leftover bytes accumulated until more data arrives.
            return false;
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
