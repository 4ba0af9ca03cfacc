/*
 * Bundles a status int with a Request, an AccountInfo, a Comment and an ItemComment, each held by
 * reference and null until its setter runs.
 */
package Bean;

public class Json_ClientSend {
    /**
     * status starts at 0; the parts are independent of each other, so any mix of them may be set
     * on one instance.
     */
    private int status;
    private Request request;
    private AccountInfo accountinfo;
    private Comment comment;
    private ItemComment itemcomment;

    public Json_ClientSend() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public AccountInfo getAccountinfo() {
        return accountinfo;
    }

    public void setAccountinfo(AccountInfo accountinfo) {
        this.accountinfo = accountinfo;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public ItemComment getItemcomment() {
        return itemcomment;
    }

    public void setItemcomment(ItemComment itemcomment) {
        this.itemcomment = itemcomment;
    }
}
