/*
 * Holds seven int parameters of one request, each with a plain getter and setter and no range
 * check.
 */
package Bean;

public class Request {
    /**
     * Every field defaults to 0, so a field never set reads 0 and cannot be told apart from one
     * set to 0.
     */
    private int view;
    /**
     * start and size are independent ints; nothing here keeps them non-negative or checks them
     * against each other.
     */
    private int start;
    private int size;
    private int type;
    private int goods_id;
    private int comment_type;
    private int comment_id;

    public Request() {
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getComment_type() {
        return comment_type;
    }

    public void setComment_type(int comment_type) {
        this.comment_type = comment_type;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }
}
