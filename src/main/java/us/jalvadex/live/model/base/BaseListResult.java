/*
 * Generic shape of a paged list reply: a success flag plus a payload holding the page number,
 * whether more pages follow, and the items of that page. The shown code only reads these fields.
 */
package us.jalvadex.live.model.base;

import java.util.ArrayList;

public abstract class BaseListResult <T> {

    private boolean success;
    private Payload<T> payload;

    public boolean isSuccess () {
        return success;
    }

    public Payload<T> getPayload () {
        return payload;
    }

    public class Payload<T> {
        private int page;
        private boolean hasMore;
        private ArrayList<T> list;

        public int getPage () {
            return page;
        }

        public boolean hasMore () {
            return hasMore;
        }

        public ArrayList<T> getList () {
            return list;
        }
    }
}
