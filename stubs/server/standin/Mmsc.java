/*
 * The MMS centre's part of the server stand-in (AppServer hands it every request whose host is
 * not the API's). The carriers' MMS centres can't be had here.
 */
package standin;

public class Mmsc {

    public static class Answer {
        public final int status;
        public final byte[] body;

        Answer(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    public synchronized Answer receive(String contentType, byte[] body) {
        return new Answer(400, new byte[0]);
    }
}
