/*
 * Supplies static helpers that a Netty HTTP server uses to pick a content type and to build and
 * send responses. A static initializer fills a 140-entry string table once, when the class loads.
 * The two lookup methods and the JSON, error and unauthorized responders then read entries from
 * that table by fixed index. Response builders create a full HTTP/1.1 response, set its headers
 * and length, and pass it to ResponseWriter.write. Some do this directly; others go through
 * sendHttpResponse, which first appends status text to non-OK replies. A shared guard array, set
 * during class loading, decides whether sending an error-code response also flips a flag in
 * SQLQuery, while probeHostPort separately tests TCP reachability.
 */
package core.webserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.enums.AppErrorCodes;
import core.enums.ErrorMessageTable;
import core.enums.HttpCodes;
import core.helpers.Option;
import core.models.dbsql.base.SQLQuery;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WebHelper {

    /**
     * Filled by the static initializer, and its index positions are a contract with every lookup
     * below. Reordering, adding or removing records shifts what each method returns. Indices up to
     * 139 are used, matching the 140-slot array built in the initializer.
     */
    private static final String[] mimeTypeStrings;
    /**
     * Shared with sendErrorCodeResponse through getGuardState. The initializer sets it to a
     * four-element array, and while it stays non-null the SQLQuery flag is left alone.
     */
    private static int guardState[];


    static {
        // currIndex keeps counting across both sections, so together they must not yield more than
        // 140 records. One more would make the store throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[140];
        // Runs before any method can be called, so getGuardState returns non-null unless
        // setGuardState later replaces the array.
        setGuardState(new int[4]);
        String data = "";
        // dataOfset is the end bound of the current section and dataLenth is the length of the
        // next record. Each record after the first is preceded by one char whose numeric value is
        // that record's length.
        int dataOfset = 1620;
        int dataLenth = 3;
        // indexTo points at the length char after the previous record. Starting at -1 makes the
        // first record begin at index 0, with its length of 3 taken from dataLenth rather than
        // from a length char.
        int indexTo = -1;
        int currIndex = 0;

        // The encoded table has two sections, each decoded with its own key
        outer:
        while (true) {
            // Section key: 38 while reading the first section, replaced by 124 once reading moves
            // to the second.
            int k = 38;
            int indexFrom = indexTo + 1;
            String inst = data.substring(indexFrom, indexFrom + dataLenth);
            // -1 marks the first section. The inner loop sets it to 0 when it starts on the
            // second, and from then on the only exit is break outer.
            int section = -1;

            while (true) {
                char testbitData[] = inst.toCharArray();

                for (int i = 0; i < testbitData.length; i++) {
                    char charAte = testbitData[i];
                    int key;
                    // Each char is XORed with a position key chosen by i % 7, combined with the
                    // section key, so the pattern repeats every seven chars. For example, position
                    // 0 in the first section uses 79 ^ 38 = 105.
                    switch (i % 7) {
                        case 0:
                            key = 79;
                            break;
                        case 1:
                            key = 122;
                            break;
                        case 2:
                            key = 70;
                            break;
                        case 3:
                            key = 19;
                            break;
                        case 4:
                            key = 16;
                            break;
                        case 5:
                            key = 71;
                            break;
                        default:
                            key = 1;
                    }
                    testbitData[i] = (char) (charAte ^ (key ^ k));
                }

                // Interned, so equal decoded strings share one instance.
                String readableText = new String(testbitData).intern();
                int next;

                // First-section path: store the record, then read the next length char. If that
                // char still lies before the bound, continue outer restarts with k = 38 at the
                // record right after it. Once past the bound, the bound becomes 34, the first
                // record length becomes 29, and next = -1, so the second section starts at index
                // 0.
                if (section != 0) {
                    decoded[currIndex++] = readableText;
                    indexTo = indexFrom + dataLenth;
                    if (indexTo < dataOfset) {
                        dataLenth = data.charAt(indexTo);
                        continue outer;
                    }
                    dataOfset = 34;
                    dataLenth = 29;
                    data = "";
                    next = -1;
                } else {
                    // Second-section path: the record ends at next. Reaching the bound of 34
                    // publishes the table and ends the loop. Otherwise the char at next gives the
                    // following record's length, and that record is read starting one past next.
                    decoded[currIndex++] = readableText;
                    next = indexFrom + dataLenth;
                    if (next >= dataOfset) {
                        // The only assignment, as a static final field must be set exactly once in
                        // the initializer.
                        mimeTypeStrings = decoded;
                        break outer;
                    }
                    dataLenth = data.charAt(next);
                }

                // Setting section to 0 below keeps every later pass of this inner loop on the
                // second-section path.
                k = 124;
                indexFrom = next + 1;
                inst = data.substring(indexFrom, indexFrom + dataLenth);
                section = 0;
            }
        }
    }


    /**
     * Maps an extension to a table entry by case-insensitive comparison. The argument is
     * uppercased and compared with key entries, and the first matching key returns its paired
     * value entry. Because only the argument is uppercased, key entries must be uppercase to
     * match. Null, empty or unmatched input returns null, which callers must handle.
     */
    public static String getMimeType(String ext) {

        if (ext == null)
            return null;

        if (ext.length() == 0)
            return null;

        String mimeStart = ext.toUpperCase();

        // The earlier line wins only if two key entries are equal. Several value indices are
        // shared with the byte-based overload: 121, 124 and 137 are also returned there, and 137
        // is that method's fallback.
        if (mimeStart.equals(mimeTypeStrings[30]) ) return mimeTypeStrings[21];
        if (mimeStart.equals(mimeTypeStrings[114]) ) return mimeTypeStrings[103];
        if (mimeStart.equals(mimeTypeStrings[62]) ) return mimeTypeStrings[83];
        if (mimeStart.equals(mimeTypeStrings[34]) ) return mimeTypeStrings[128];
        if (mimeStart.equals(mimeTypeStrings[44]) ) return mimeTypeStrings[116];
        if (mimeStart.equals(mimeTypeStrings[37]) ) return mimeTypeStrings[137];
        if (mimeStart.equals(mimeTypeStrings[52]) ) return mimeTypeStrings[28];
        if (mimeStart.equals(mimeTypeStrings[61]) ) return mimeTypeStrings[122];
        if (mimeStart.equals(mimeTypeStrings[113]) ) return mimeTypeStrings[96];
        if (mimeStart.equals(mimeTypeStrings[93]) ) return mimeTypeStrings[22];
        if (mimeStart.equals(mimeTypeStrings[67]) ) return mimeTypeStrings[74];
        if (mimeStart.equals(mimeTypeStrings[105]) ) return mimeTypeStrings[36];
        if (mimeStart.equals(mimeTypeStrings[50]) ) return mimeTypeStrings[138];
        if (mimeStart.equals(mimeTypeStrings[79]) ) return mimeTypeStrings[132];
        if (mimeStart.equals(mimeTypeStrings[80]) ) return mimeTypeStrings[64];
        if (mimeStart.equals(mimeTypeStrings[8]) ) return mimeTypeStrings[1];
        if (mimeStart.equals(mimeTypeStrings[81]) ) return mimeTypeStrings[121];
        if (mimeStart.equals(mimeTypeStrings[133]) ) return mimeTypeStrings[31];
        if (mimeStart.equals(mimeTypeStrings[100]) ) return mimeTypeStrings[95];
        if (mimeStart.equals(mimeTypeStrings[32]) ) return mimeTypeStrings[115];
        if (mimeStart.equals(mimeTypeStrings[23]) ) return mimeTypeStrings[10];
        if (mimeStart.equals(mimeTypeStrings[51]) ) return mimeTypeStrings[124];
        if (mimeStart.equals(mimeTypeStrings[42]) ) return mimeTypeStrings[68];
        if (mimeStart.equals(mimeTypeStrings[77]) ) return mimeTypeStrings[63];
        if (mimeStart.equals(mimeTypeStrings[135]) ) return mimeTypeStrings[24];
        if (mimeStart.equals(mimeTypeStrings[15]) ) return mimeTypeStrings[75];
        if (mimeStart.equals(mimeTypeStrings[101]) ) return mimeTypeStrings[39];
        if (mimeStart.equals(mimeTypeStrings[73]) ) return mimeTypeStrings[131];
        if (mimeStart.equals(mimeTypeStrings[11]) ) return mimeTypeStrings[107];
        if (mimeStart.equals(mimeTypeStrings[40]) ) return mimeTypeStrings[48];
        if (mimeStart.equals(mimeTypeStrings[41]) ) return mimeTypeStrings[25];
        if (mimeStart.equals(mimeTypeStrings[104]) ) return mimeTypeStrings[54];
        if (mimeStart.equals(mimeTypeStrings[119]) ) return mimeTypeStrings[136];
        if (mimeStart.equals(mimeTypeStrings[59]) ) return mimeTypeStrings[108];
        if (mimeStart.equals(mimeTypeStrings[3]) ) return mimeTypeStrings[87];
        if (mimeStart.equals(mimeTypeStrings[86]) ) return mimeTypeStrings[49];
        if (mimeStart.equals(mimeTypeStrings[19]) ) return mimeTypeStrings[16];
        if (mimeStart.equals(mimeTypeStrings[45]) ) return mimeTypeStrings[13];
        if (mimeStart.equals(mimeTypeStrings[123]) ) return mimeTypeStrings[65];
        if (mimeStart.equals(mimeTypeStrings[134]) ) return mimeTypeStrings[92];
        if (mimeStart.equals(mimeTypeStrings[35]) ) return mimeTypeStrings[20];
        if (mimeStart.equals(mimeTypeStrings[26]) ) return mimeTypeStrings[97];
        if (mimeStart.equals(mimeTypeStrings[69]) ) return mimeTypeStrings[4];
        if (mimeStart.equals(mimeTypeStrings[84]) ) return mimeTypeStrings[5];
        if (mimeStart.equals(mimeTypeStrings[12]) ) return mimeTypeStrings[43];
        if (mimeStart.equals(mimeTypeStrings[91]) ) return mimeTypeStrings[6];
        if (mimeStart.equals(mimeTypeStrings[66]) ) return mimeTypeStrings[82];
        if (mimeStart.equals(mimeTypeStrings[110]) ) return mimeTypeStrings[99];
        if (mimeStart.equals(mimeTypeStrings[17]) ) return mimeTypeStrings[2];
        if (mimeStart.equals(mimeTypeStrings[55]) ) return mimeTypeStrings[117];
        if (mimeStart.equals(mimeTypeStrings[125]) ) return mimeTypeStrings[14];
        if (mimeStart.equals(mimeTypeStrings[33]) ) return mimeTypeStrings[111];
        if (mimeStart.equals(mimeTypeStrings[27]) ) return mimeTypeStrings[57];
        if (mimeStart.equals(mimeTypeStrings[139]) ) return mimeTypeStrings[94];
        if (mimeStart.equals(mimeTypeStrings[72]) ) return mimeTypeStrings[9];
        if (mimeStart.equals(mimeTypeStrings[98]) ) return mimeTypeStrings[47];
        if (mimeStart.equals(mimeTypeStrings[0]) ) return mimeTypeStrings[127];
        if (mimeStart.equals(mimeTypeStrings[53]) ) return mimeTypeStrings[118];
        if (mimeStart.equals(mimeTypeStrings[29]) ) return mimeTypeStrings[90];
        if (mimeStart.equals(mimeTypeStrings[88]) ) return mimeTypeStrings[112];
        if (mimeStart.equals(mimeTypeStrings[46]) ) return mimeTypeStrings[85];
        if (mimeStart.equals(mimeTypeStrings[60]) ) return mimeTypeStrings[58];
        if (mimeStart.equals(mimeTypeStrings[7]) ) return mimeTypeStrings[120];

        return null;
    }

    /**
     * Identifies content by comparing leading bytes against fixed signatures in order, returning
     * the table entry of the first match. Null or fewer than 16 bytes skips every check and
     * returns fallback entry 137, so short input never matches even a four-byte signature. No
     * check reads past index 15, which the length guard keeps in range.
     */
    public static String getMimeType(byte[] bytes) {

        if (bytes != null && bytes.length >= 16) {

            if (bytes[0] == (byte) 0xCA &&
                    bytes[1] == (byte) 0xFE &&
                    bytes[2] == (byte) 0xBA &&
                    bytes[3] == (byte) 0xBE) {
                return mimeTypeStrings[71];
            }

            //REGEXP: \xAC\xED
            if (bytes[0] == (byte) 0xAC &&
                    bytes[1] == (byte) 0xED) {
                return mimeTypeStrings[109];
            }

            // <!, <html, <head, <body (lower or upper case)
            if (bytes[0] == (byte) 0x3C) {
                if (bytes[1] == (byte) 0x21 ||
                        (bytes[1] == (byte) 0x68 &&
                                ((bytes[2] == (byte) 0x74 &&
                                        bytes[3] == (byte) 0x6D &&
                                        bytes[4] == (byte) 0x6C) ||
                                        (bytes[2] == (byte) 0x65 &&
                                                bytes[3] == (byte) 0x61 &&
                                                bytes[4] == (byte) 0x64)))
                        ||
                        (bytes[1] == (byte) 0x62 &&
                                bytes[2] == (byte) 0x6F &&
                                bytes[3] == (byte) 0x64 &&
                                bytes[4] == (byte) 0x79)
                        ||
                        (bytes[1] == (byte) 0x48 &&
                                ((bytes[2] == (byte) 0x54 &&
                                        bytes[3] == (byte) 0x4D &&
                                        bytes[4] == (byte) 0x4C) ||
                                        (bytes[2] == (byte) 0x45 &&
                                                bytes[3] == (byte) 0x41 &&
                                                bytes[4] == (byte) 0x44)))
                        ||
                        (bytes[1] == (byte) 0x42 &&
                                bytes[2] == (byte) 0x4F &&
                                bytes[3] == (byte) 0x44 &&
                                bytes[4] == (byte) 0x59)
                ) {
                    return mimeTypeStrings[121];
                }
                // Checked after the markup test, so a prefix accepted there never reaches this
                // one. This check and the next four prefixes all return entry 38.
                if (bytes[1] == (byte) 0x3f &&
                        bytes[2] == (byte) 0x78 &&
                        bytes[3] == (byte) 0x6D &&
                        bytes[4] == (byte) 0x6C &&
                        bytes[5] == (byte) 0x20) {
                    return mimeTypeStrings[38];
                }
            }

            if (bytes[0] == (byte) 0xEF &&
                    bytes[1] == (byte) 0xBB &&
                    bytes[2] == (byte) 0xBF &&
                    bytes[3] == (byte) 0x3C &&
                    bytes[4] == (byte) 0x3F &&
                    bytes[5] == (byte) 0x78) {
                return mimeTypeStrings[38];
            }

            if (bytes[0] == (byte) 0xFE &&
                    bytes[1] == (byte) 0xFF &&
                    bytes[2] == (byte) 0x00 &&
                    bytes[3] == (byte) 0x3C &&
                    bytes[4] == (byte) 0x00 &&
                    bytes[5] == (byte) 0x3F &&
                    bytes[6] == (byte) 0x00 &&
                    bytes[7] == (byte) 0x78) {
                return mimeTypeStrings[38];
            }

            if (bytes[0] == (byte) 0xFF &&
                    bytes[1] == (byte) 0xFE &&
                    bytes[2] == (byte) 0x3C &&
                    bytes[3] == (byte) 0x00 &&
                    bytes[4] == (byte) 0x3F &&
                    bytes[5] == (byte) 0x00 &&
                    bytes[6] == (byte) 0x78 &&
                    bytes[7] == (byte) 0x00) {
                return mimeTypeStrings[38];
            }

            if (bytes[0] == (byte) 0x00 &&
                    bytes[1] == (byte) 0x00 &&
                    bytes[2] == (byte) 0xFE &&
                    bytes[3] == (byte) 0xFF &&
                    bytes[4] == (byte) 0x00 &&
                    bytes[5] == (byte) 0x00 &&
                    bytes[6] == (byte) 0x00 &&
                    bytes[7] == (byte) 0x3C &&
                    bytes[8] == (byte) 0x00 &&
                    bytes[9] == (byte) 0x00 &&
                    bytes[10] == (byte) 0x00 &&
                    bytes[11] == (byte) 0x3F &&
                    bytes[12] == (byte) 0x00 &&
                    bytes[13] == (byte) 0x00 &&
                    bytes[14] == (byte) 0x00 &&
                    bytes[15] == (byte) 0x78) {
                return mimeTypeStrings[38];
            }

            if (bytes[0] == (byte) 0xFF &&
                    bytes[1] == (byte) 0xFE &&
                    bytes[2] == (byte) 0x00 &&
                    bytes[3] == (byte) 0x00 &&
                    bytes[4] == (byte) 0x3C &&
                    bytes[5] == (byte) 0x00 &&
                    bytes[6] == (byte) 0x00 &&
                    bytes[7] == (byte) 0x00 &&
                    bytes[8] == (byte) 0x3F &&
                    bytes[9] == (byte) 0x00 &&
                    bytes[10] == (byte) 0x00 &&
                    bytes[11] == (byte) 0x00 &&
                    bytes[12] == (byte) 0x78 &&
                    bytes[13] == (byte) 0x00 &&
                    bytes[14] == (byte) 0x00 &&
                    bytes[15] == (byte) 0x00) {
                return mimeTypeStrings[38];
            }

            if (bytes[0] == (byte) 0x47 &&
                    bytes[1] == (byte) 0x49 &&
                    bytes[2] == (byte) 0x46 &&
                    bytes[3] == (byte) 0x38) {
                return mimeTypeStrings[89];
            }

            if (bytes[0] == (byte) 0x23 &&
                    bytes[1] == (byte) 0x64 &&
                    bytes[2] == (byte) 0x65 &&
                    bytes[3] == (byte) 0x66) {
                return mimeTypeStrings[102];
            }

            if (bytes[0] == (byte) 0x21 &&
                    bytes[1] == (byte) 0x20 &&
                    bytes[2] == (byte) 0x58 &&
                    bytes[3] == (byte) 0x50 &&
                    bytes[4] == (byte) 0x4D &&
                    bytes[5] == (byte) 0x32) {
                return mimeTypeStrings[76];
            }

            if (bytes[0] == (byte) 0x89 &&
                    bytes[1] == (byte) 0x50 &&
                    bytes[2] == (byte) 0x4E &&
                    bytes[3] == (byte) 0x47 &&
                    bytes[4] == (byte) 0x0D &&
                    bytes[5] == (byte) 0x0A &&
                    bytes[6] == (byte) 0x1A &&
                    bytes[7] == (byte) 0x0A) {
                return mimeTypeStrings[70];
            }

            // Three-byte prefix shared by two accepted forms. The fourth byte must be 0xE0 or
            // 0xEE, or 0xE1 followed at offsets 6 to 10 by a fixed marker; bytes 4 and 5 are never
            // inspected. Any other fourth byte falls through to the later checks.
            if (bytes[0] == (byte) 0xFF &&
                    bytes[1] == (byte) 0xD8 &&
                    bytes[2] == (byte) 0xFF) {

                if (bytes[3] == (byte) 0xE0 ||
                        bytes[3] == (byte) 0xEE) {
                    return mimeTypeStrings[124];
                }

                if (bytes[3] == (byte) 0xE1 &&
                        bytes[6] == (byte) 0x45 &&
                        bytes[7] == (byte) 0x78 &&
                        bytes[8] == (byte) 0x69 &&
                        bytes[9] == (byte) 0x66 &&
                        bytes[10] == (byte) 0x00) {
                    return mimeTypeStrings[124];
                }
            }


            if (bytes[0] == (byte) 0xD0 &&
                    bytes[1] == (byte) 0xCF &&
                    bytes[2] == (byte) 0x11 &&
                    bytes[3] == (byte) 0xE0 &&
                    bytes[4] == (byte) 0xA1 &&
                    bytes[5] == (byte) 0xB1 &&
                    bytes[6] == (byte) 0x1A &&
                    bytes[7] == (byte) 0xE1) {
                return mimeTypeStrings[18];
            }


            // These compare against plain int literals, which works because each constant is below
            // 0x80 and so equals its signed byte value.
            if (bytes[0] == 0x2E &&
                    bytes[1] == 0x73 &&
                    bytes[2] == 0x6E &&
                    bytes[3] == 0x64) {
                return mimeTypeStrings[129];
            }

            if (bytes[0] == 0x64 &&
                    bytes[1] == 0x6E &&
                    bytes[2] == 0x73 &&
                    bytes[3] == 0x2E) {
                return mimeTypeStrings[126];
            }

            // Only four bytes are compared, so anything starting with this prefix returns entry 78
            // whatever follows.
            if (bytes[0] == 0x52 &&
                    bytes[1] == 0x49 &&
                    bytes[2] == 0x46 &&
                    bytes[3] == 0x46) {
                return mimeTypeStrings[78];
            }

            // No signature matched, so this is the same fallback as for short input.
            return mimeTypeStrings[137];
        } else {
            return mimeTypeStrings[137];
        }
    }


    /**
     * Sends a response with the given status and no body of its own. Content length 0 is set
     * first, but sendHttpResponse rewrites it for any non-OK status, so only an OK reply actually
     * goes out empty.
     */
    public static void sendHttpResponseCode(ChannelHandlerContext ctx, FullHttpRequest req,
                                            HttpResponseStatus status) {

        DefaultFullHttpResponse response = new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, status);
        HttpUtil.setContentLength(response, 0);
        sendHttpResponse(ctx, req, response);
    }

    /**
     * Always replies 200 OK with content type entry 106. Length is counted in encoded bytes: 10
     * chars including one two-byte char give a length of 11. Because the status is OK,
     * sendHttpResponse appends nothing.
     */
    public static void sendJsonResponse(String json, ChannelHandlerContext ctx, FullHttpRequest req) {

        ByteBuf content = Unpooled.wrappedBuffer(json.getBytes(CharsetUtil.UTF_8));
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, content);

        response.headers().set(HttpHeaderNames.CONTENT_TYPE, mimeTypeStrings[106]);
        HttpUtil.setContentLength(response, content.readableBytes());

        sendHttpResponse(ctx, req, response);
    }

    /**
     * Sends message as the body with the caller's status and content type entry 56. It writes
     * straight through ResponseWriter, so unlike sendHttpResponse no status text is appended. A
     * null message throws NullPointerException at getBytes.
     */
    public static void sendErrorResponse(ChannelHandlerContext ctx, FullHttpRequest request,
                                         HttpResponseStatus status, String message) {

        ByteBuf byteBuf = Unpooled.wrappedBuffer(message.getBytes(CharsetUtil.UTF_8));
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, byteBuf);

        response.headers().set(HttpHeaderNames.CONTENT_TYPE, mimeTypeStrings[56]);
        HttpUtil.setContentLength(response, byteBuf.readableBytes());

        ResponseWriter.write(ctx, request, response);
    }

    /**
     * Opens a TCP connection to host:port with a timeout in milliseconds (0 waits indefinitely,
     * per java.net.Socket), and try-with-resources closes it right away. Success sets reachable.
     * An IOException, such as a refusal or timeout, is printed and its message stored in name.
     * Other exceptions, like IllegalArgumentException for a port outside 0 to 65535, are not
     * caught.
     */
    public static Option probeHostPort(String host, int port, int timeout) {
        Option expr = new Option();

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            expr.reachable = true;
        } catch (IOException e) {
            e.printStackTrace();
            expr.name = e.getMessage();
        }
        return expr;
    }

    /**
     * Sender for responses that should carry their status text. For any status other than
     * HttpCodes.OK, the status's string form is appended after any content already present rather
     * than replacing it.
     */
    public static void sendHttpResponse(ChannelHandlerContext ctx, FullHttpRequest req, FullHttpResponse res) {
        // Write the status text into the body if the response status code is not OK.
        if (res.status().code() != HttpCodes.OK) {
            // copiedBuffer allocates a new buffer, which is copied into the response content and
            // released at once. The length header is then recomputed so it covers the appended
            // text.
            ByteBuf buf = Unpooled.copiedBuffer(res.status().toString(), CharsetUtil.UTF_8);
            res.content().writeBytes(buf);
            buf.release();
            HttpUtil.setContentLength(res, res.content().readableBytes());
        }
        // Send the response.
        ResponseWriter.write(ctx, req, res);
    }

    /**
     * Builds a JSON error body from the code's numeric value and its ErrorMessageTable message,
     * pretty-printed by Gson. The body goes through sendJsonResponse, so the HTTP status is 200 OK
     * for every code. A null code falls back to ERR_LIC_OTHER. A code missing from the table gives
     * a null message, which Gson omits by default.
     */
    public static void sendErrorCodeResponse(AppErrorCodes code, ChannelHandlerContext ctx,
                                             FullHttpRequest request) {

        // Local copy that shadows the field. It is read before the reply is sent and decides the
        // toggle afterwards.
        int[] guardState = getGuardState();
        ErrorResponse resp = new ErrorResponse();

        if (code == null) {
            code = AppErrorCodes.ERR_LIC_OTHER;
        }

        resp.error.code = code.getCode();
        resp.error.message = ErrorMessageTable.messages.get(code

        );

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(resp);
        sendJsonResponse(json, ctx, request);

        // With a null guard array, each call inverts SQLQuery's flag. An even number of such calls
        // leaves it as it was, and an odd number flips it.
        if (guardState == null)
            SQLQuery.setFlag(!SQLQuery.isFlag());
    }

    /**
     * Replies 401 with a WWW-Authenticate value from entry 130 and no body. It goes straight to
     * ResponseWriter, so no status text is added and no content length is set here.
     */
    public static void sendUnauthorizedResponse(ChannelHandlerContext ctx, FullHttpRequest request) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.UNAUTHORIZED);
        response.headers().set(HttpHeaderNames.WWW_AUTHENTICATE, mimeTypeStrings[130]);
        ResponseWriter.write(ctx, request, response);
    }

    /**
     * The field is static, so replacing the array, including with null, changes
     * sendErrorCodeResponse for all later calls on every thread that reads it.
     */
    public static void setGuardState(int[] guardState) {
        WebHelper.guardState = guardState;
    }

    public static int[] getGuardState() {
        return guardState;
    }


}
