package Bean;

import java.util.List;

public class Json_Local {
    private List<List<Bean_2>> viewList;
    private List<Integer> count;
    private List<Receiver> addressList;

    public Json_Local() {
    }

    public List<List<Bean_2>> getViewList() {
        return viewList;
    }

    public void setViewList(List<List<Bean_2>> viewList) {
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
