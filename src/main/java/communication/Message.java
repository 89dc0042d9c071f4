/*
 * Builds, reads and decodes the byte-level messages that client and server exchange. A message is
 * a growable list of bytes: builder methods append a command byte and tagged parameters, and the
 * sender appends Protocol.MSG_END itself. Integers and colors are a tag plus four big-endian
 * bytes; strings are a tag, a four-byte length and the raw bytes; players and countries are their
 * own tag followed by a full string parameter. The stream constructor reads until a MSG_END that
 * is not inside a value, and iterator() gives MessageIterator a snapshot to consume in the order
 * the bytes were written.
 */
package communication;

import java.awt.Color;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import shared.Country;
import shared.Player;

public class Message {

    /**
     * Bytes in wire order; builder methods only append, and clear() empties the list so one
     * Message can be reused.
     */
    private List<Byte> msg;

    public Message() {
        msg = new ArrayList<Byte>();
    }

    public Message(List<Byte> bytes) {
        msg = new ArrayList<Byte>(bytes);
    }

    /**
     * Blocks until a full message has been read. Tag bytes are recognized only when no value is
     * pending, so a value byte that equals MSG_END or a tag never ends the message early.
     */
    public Message(InputStream in) throws ProtocolViolationException, IOException {
        this();
        byte b;
        int i;
        boolean read = true;
        int data = 0; // bytes left of a parameter's value, which may hold any byte
        int size = 0; // a string's size, as its bytes come in
        boolean sizing = false;

        while (read) {
            if ((i = in.read()) == -1) {
                // The connection is lost, not a protocol violation
                throw new EOFException("Stream ended before " +
                        "complete message was read");
            }
            b = (byte) (i);
            msg.add(b);

            // Inside a value, count the byte down; while the four length bytes of a string are
            // coming in, also build the length.
            if (data > 0) {
                data--;
                if (sizing) {
                    // Uses the unsigned int from read(), not the signed byte, so length bytes 0,
                    // 0, 1, 2 give a size of 258.
                    size = (size << 8) | i;
                    if (data == 0) {
                        sizing = false;
                        // The string body follows its length: for "ab" the stream is STR_PARAM, 0,
                        // 0, 0, 2 and then two bytes, so data becomes 2 here.
                        data = size;
                    }
                }
            } else if (b == Protocol.INT_PARAM || b == Protocol.COLOR) {
                // PLAYER and COUNTRY tags need no case of their own because the builders follow
                // them with a STR_PARAM tag.
                data = 4;
            } else if (b == Protocol.STR_PARAM) {
                data = 4;
                size = 0;
                sizing = true;
            } else if (b == Protocol.MSG_END) {
                // This signals the end of the message
                read = false;
            }
        }
    }

    public void addByte(byte b) {
        msg.add(b);
    }

    /**
     * Most significant byte first, so addIntParam(300) gives 0x02, 0x00, 0x00, 0x01, 0x2C.
     */
    private void addInt(int i) {
        addByte((byte) ((i >> 24) & 0xFF));
        addByte((byte) ((i >> 16) & 0xFF));
        addByte((byte) ((i >> 8) & 0xFF));
        addByte((byte) (i & 0xFF));
    }

    public void addIntParam(int i) {
        addByte(Protocol.INT_PARAM);
        addInt(i);
    }

    public void addStringParam(String s) {
        addByte(Protocol.STR_PARAM);
        // Encodes with the platform default charset, as nextString decodes, so the length is a
        // byte count and not a character count.
        byte[] bytes = s.getBytes();
        addInt(bytes.length);
        for (byte b : bytes) {
            msg.add(b);
        }
    }

    public void addPlayer(String s) {
        addByte(Protocol.PLAYER);
        addStringParam(s);
    }

    public void addPlayer(Player p) {
        addByte(Protocol.PLAYER);
        addStringParam(p.getName());
    }

    public void addCountry(String s) {
        addByte(Protocol.COUNTRY);
        addStringParam(s);
    }

    public void addCountry(Country c) {
        addByte(Protocol.COUNTRY);
        addStringParam(c.getName());
    }

    /**
     * Sent as the packed int from getRGB(); nextColor rebuilds it with new Color(rgb), which keeps
     * only the red, green and blue parts.
     */
    public void addColor(Color c) {
        addByte(Protocol.COLOR);
        addInt(c.getRGB());
    }

    public byte[] getBytes() {
        byte[] result = new byte[msg.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = msg.get(i);
        }

        return result;
    }

    public void clear() {
        msg.clear();
    }

    /**
     * The iterator works on an array copy taken now, so later additions or clear() do not affect
     * it.
     */
    public MessageIterator iterator() {
        return new MessageIterator(getBytes());
    }

    @Override
    public String toString() {
        return "Message{" +
                "msg=" + msg +
                '}';
    }

    // Utility iterator for easy decoding of a message
    public class MessageIterator {

        private byte[] bytes;
        private int pointer;

        private MessageIterator(byte[] bytes) {
            this.bytes = bytes;
            pointer = 0;
        }

        public boolean hasNext() {
            return pointer < bytes.length;
        }

        /**
         * True when at least i bytes remain: with 10 bytes and pointer 6, hasMore(4) is true and
         * hasMore(5) is false.
         */
        public boolean hasMore(int i) {
            return pointer <= bytes.length - i;
        }

        public Byte next() throws ProtocolViolationException {
            if (hasNext()) {
                return bytes[pointer++];

            } else {
                throw new ProtocolViolationException("No more data");
            }
        }

        /**
         * The byte is consumed even when it does not match, so a failed check still advances the
         * pointer.
         */
        public Byte next(byte b) throws ProtocolViolationException {
            if (next() == b) {
                return b;

            } else {
                throw new ProtocolViolationException("Unexpected data");
            }
        }

        /**
         * Accepts the next byte if it equals any of the given bytes; an empty array always throws
         * after consuming one byte.
         */
        public Byte next(byte[] bytes) throws ProtocolViolationException {
            byte next = next();
            for (byte b : bytes) {
                if (next == b) {
                    return b;
                }
            }

            throw new ProtocolViolationException("Byte did not match expected data");
        }

        private int _int() throws ProtocolViolationException {
            if (hasMore(4)) {
                // The four next() calls run left to right, so the first byte read becomes the most
                // significant; masking with 0xFF stops sign extension of bytes above 0x7F.
                return ((next() & 0xFF) << 24) |
                        ((next() & 0xFF) << 16) |
                        ((next() & 0xFF) << 8) |
                        (next() & 0xFF);
            } else {
                throw new ProtocolViolationException("Not enough data to " +
                        "read integer");
            }
        }

        public int nextInt() throws ProtocolViolationException {
            // The tag byte is consumed even when it is wrong, so a caller cannot rewind to try
            // another parameter type.
            if (hasNext() && next() == Protocol.INT_PARAM) {
                return _int();

            } else {
                throw new ProtocolViolationException("Could not read " +
                        "integer parameter");
            }
        }

        public String nextString() throws ProtocolViolationException {
            if (hasNext() && next() == Protocol.STR_PARAM) {
                int num = _int();
                // The declared length is checked against the bytes left before allocating, so a
                // length beyond the remaining data throws instead of reading past the end.
                if (hasMore(num)) {
                    byte[] b = new byte[num];
                    for (int i = 0; i < b.length; i++) {
                        b[i] = next();
                    }

                    return new String(b);
                } else {
                    throw new ProtocolViolationException("Invalid size of " +
                            "string parameter");
                }
            } else {
                throw new ProtocolViolationException("Could not read string " +
                        "parameter");
            }
        }

        public Color nextColor() throws ProtocolViolationException {
            if (hasNext() && next() == Protocol.COLOR) {
                int rgb = _int();
                return new Color(rgb);

            } else {
                throw new ProtocolViolationException("Could not read color " +
                        "parameter");
            }
        }

        public String nextCountry() throws ProtocolViolationException {
            // A country or player value is a type tag followed by a complete string parameter, so
            // two tags are checked in turn.
            if (hasNext() && next() == Protocol.COUNTRY) {
                return nextString();
            } else {
                throw new ProtocolViolationException("Could not read country");
            }
        }

        public String nextPlayer() throws ProtocolViolationException {
            if (hasNext() && next() == Protocol.PLAYER) {
                return nextString();
            } else {
                throw new ProtocolViolationException("Could not read player");
            }
        }
    }
}
