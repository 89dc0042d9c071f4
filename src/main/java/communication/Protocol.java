/*
 * Defines the one-byte codes shared by client and server: parameter type tags used by Message, and
 * command codes that open each message. Every value is distinct, so a decoder can tell each tag
 * from each command.
 */
package communication;

public class Protocol {

    /**
     * The cast makes this byte -128, matching the signed byte values Message compares with, while
     * read() returns it as 128.
     */
    public static final byte MSG_END = (byte) (0x80 & 0xFF);

    // Message parameter types
    public static final byte INT_PARAM = 0x02;
    public static final byte STR_PARAM = 0x03;
    public static final byte PLAYER = 0x04;
    public static final byte COUNTRY = 0x05;
    public static final byte COLOR = 0x06;



    // Game initialization protocol
    public static final byte INIT_PLAYER_CONNECTED = 0x0B;
    public static final byte INIT_WAITING_FOR_MORE_PLAYERS = 0x0C;
    public static final byte INIT_WAIT_FOR_PLAYER = 0x0D;
    public static final byte INIT_GET_PLAYER_NAME = 0x0E;
    public static final byte INIT_ANS_PLAYER_NAME = 0x0F;
    public static final byte INIT_PLAYER_NAME_NOT_AVAILABLE = 0x10;

    // Game protocol
    public static final byte GAME_STARTING = 0x16;
    public static final byte GAME_FINISHED = 0x17;
    public static final byte GAME_MESSAGE = 0x18;

    // Game state update commands
    public static final byte UPDATE_PLAYER_INFORMATION = 0x1F;
    public static final byte UPDATE_COUNTRIES = 0x20;

    // Player commands
    public static final byte COM_MOVE_TROOPS = 0x29;
    public static final byte COM_ATTACK_COUNTRY = 0x2A;
    public static final byte COM_ROUND_DONE = 0x2B;

}
