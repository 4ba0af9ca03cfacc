/*
 * Bundles a list of Goods lists, a list of Integer counts and a list of Receiver entries; each
 * list is stored and returned by reference and starts null.
 */
package Bean;

import java.util.List;

public class Json_Local {
    /**
     * The same nested shape as Json_ServerSend's viewList.
     */
    private List<List<Goods>> viewList;
    private List<Integer> count;
    private List<Receiver> addressList;

    public Json_Local() {
    }

    public List<List<Goods>> getViewList() {
        return viewList;
    }

    public void setViewList(List<List<Goods>> viewList) {
        this.viewList = viewList;
    }

    public List<Integer> getCount() {
        return count;
    }

    public void setCount(List<Integer> count) {
        this.count = count;
    }

    public List<Receiver> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Receiver> addressList) {
        this.addressList = addressList;
    }
}
