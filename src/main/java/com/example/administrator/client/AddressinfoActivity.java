/*
 * Edits, adds, deletes or marks as default one delivery address. The addresses are kept as JSON
 * under "addressJson" in MainActivity's shared preferences, and the default's list index is kept
 * under "addressDefault". The extras pick the mode: type 1 loads the entry at address_Id into the
 * form, and type 2 starts a blank form and hides the delete and default controls. One click
 * listener serves all three controls. Each write parses the JSON read in onCreate, changes the
 * list, commits, and sets AddressActivity.updateAddress before finishing, so the list screen
 * reloads.
 */
package com.example.administrator.client;

import Bean.Json_Local;
import Bean.Receiver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class AddressinfoActivity extends AppCompatActivity {
    private LinearLayout toolbar,settodefault;
    private ImageView backButton;
    private AppCompatTextView save;
    private AppCompatTextView delete;
    private TextInputEditText provincename,cityname,name,address,phone,postcode;

    /**
     * type is 1 for editing an existing entry and 2 for adding one; address_Id is the entry's
     * index in the stored list. Bundle.getInt gives 0 for a missing key, so an absent index means
     * the first entry.
     */
    private int type,address_Id;
    /**
     * Raw JSON read once in onCreate; "-1" is the value returned when the key is absent, which the
     * handlers take to mean no address has been saved yet. Every write below starts from this
     * text, not from a fresh read.
     */
    private String addressjson;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressinfo);
        // getExtras is used without a check, so the caller must always pass extras carrying type
        // and address_Id.
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");
        address_Id=bundle.getInt("address_Id");

        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.backButton);
        provincename=(TextInputEditText)findViewById(R.id.provincename);
        cityname=(TextInputEditText)findViewById(R.id.cityname);
        name=(TextInputEditText) findViewById(R.id.name);
        address=(TextInputEditText) findViewById(R.id.address);
        phone=(TextInputEditText) findViewById(R.id.phone);
        postcode=(TextInputEditText) findViewById(R.id.postcode);

        delete=(AppCompatTextView) findViewById(R.id.delete);
        save=(AppCompatTextView) findViewById(R.id.save);

        settodefault=(LinearLayout) findViewById(R.id.settodefault);
        // MainActivity.sharedPreferences and MainActivity.editor are static fields; this screen
        // relies on them having been set before it opens.
        addressjson=MainActivity.sharedPreferences.getString("addressJson","-1");
        if (type ==1)
        {
            // Edit mode expects that a saved list exists and that address_Id is a valid index into
            // it.
            Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
            List<Receiver>  AddressList = JsonL.getAddressList();

            name.setText(AddressList.get(address_Id).getName());

            address.setText(AddressList.get(address_Id).getAddress());

            phone.setText(AddressList.get(address_Id).getMobile());

            postcode.setText(AddressList.get(address_Id).getPostCode());

            provincename.setText(AddressList.get(address_Id).getProvincename());

            cityname.setText(AddressList.get(address_Id).getCityname());

        }

        else if (type ==2){
            // INVISIBLE keeps the hidden controls' space in the layout, unlike GONE; a new entry
            // has no index yet to delete or make default.
            settodefault.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.INVISIBLE);

        }

        View.OnClickListener listener= new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.delete:
                        // Deletion asks for confirmation first. The negative button has no
                        // handler, so cancelling only closes the dialog and leaves storage
                        // untouched.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressinfoActivity.this);
                        builder.setTitle("昵称");
                        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
                                // remove(int) drops the element at that index and shifts every
                                // later entry down by one.
                                JsonL.getAddressList().remove(address_Id);
                                // addressDefault is such an index too: it moves down with its
                                // address, and deleting the default leaves none.
                                int addressDefault=MainActivity.sharedPreferences.getInt("addressDefault",-1);
                                // Worked example: with default 3, deleting index 1 stores 2, and
                                // deleting index 3 stores -1; with default 0, deleting index 1
                                // keeps 0.
                                MainActivity.editor.putInt("addressDefault" ,addressDefault>address_Id ? addressDefault-1 : (addressDefault==address_Id ? -1 : addressDefault));
                                MainActivity.editor.putString("addressJson" ,JSON.toJSONString(JsonL));
                                // commit writes synchronously, so the data is saved before finish
                                // returns to the list screen, whose onResume reloads it.
                                MainActivity.editor.commit();
                                AddressActivity.updateAddress=true;
                                finish();
                            }
                        });
                        builder.setNegativeButton("取消", null).show();

                    break;


                    case R.id.settodefault:
                        // Checks run in a fixed order and stop at the first failure: name, phone,
                        // post code, street address, province, city, then the province and city
                        // placeholders. Each break inside an if leaves the switch, so nothing is
                        // stored and the screen stays open with a toast.
                        if (name.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (phone.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (postcode.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"邮编不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (address.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"详细地址不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (provincename.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"省份不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (cityname.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"市不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (provincename.getText().toString().matches("省"))
                        {
                            Toast.makeText(AddressinfoActivity.this,"请按照要求填写省份",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (cityname.getText().toString().matches("市"))
                        {
                            Toast.makeText(AddressinfoActivity.this,"请按照要求填写市",Toast.LENGTH_SHORT).show();
                            break;
                        }


                        // In edit mode this button stores the form in place of the entry at
                        // address_Id, just as save does, and makes that entry the default.
                        if (type== 1) {
                            Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
                            // Builds a fresh Receiver from the six form fields instead of changing
                            // the parsed one, so values of any other Receiver fields are not
                            // copied from the old entry.
                            Receiver receiver = new Receiver();
                            receiver.setName(name.getText().toString());
                            receiver.setAddress(address.getText().toString());
                            receiver.setMobile(phone.getText().toString());
                            receiver.setPostCode(postcode.getText().toString());
                            receiver.setProvincename(provincename.getText().toString());
                            receiver.setCityname(cityname.getText().toString());
                            JsonL.getAddressList().set(address_Id,receiver);
                            // address_Id is the index the edited entry was just stored at, so the
                            // default now points to it.
                            MainActivity.editor.putInt("addressDefault" ,address_Id);
                            MainActivity.editor.putString("addressJson" ,JSON.toJSONString(JsonL));
                            MainActivity.editor.commit();
                            AddressActivity.updateAddress=true;
                            finish();
                        }
                        else if (type ==2)
                        {
                            // With nothing stored yet, a new list is built whose single entry
                            // becomes the default at index 0.
                            if (addressjson.equals("-1"))
                            {
                                Json_Local  JsonL = new Json_Local();
                                List<Receiver>  AddressList = new ArrayList<>();
                                Receiver receiver = new Receiver();
                                receiver.setName(name.getText().toString());
                                receiver.setAddress(address.getText().toString());
                                receiver.setMobile(phone.getText().toString());
                                receiver.setPostCode(postcode.getText().toString());
                                receiver.setProvincename(provincename.getText().toString());
                                receiver.setCityname(cityname.getText().toString());
                                AddressList.add(receiver);
                                JsonL.setAddressList(AddressList);

                                MainActivity.editor.putInt("addressDefault" ,0);
                                MainActivity.editor.putString("addressJson" , JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();
                                AddressActivity.updateAddress=true;
                                finish();
                            }
                            else {
                                // An existing list gets the new entry appended at the end.
                                // addressDefault is left as it was, so an earlier default stays
                                // the default.
                                Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
                                Receiver receiver = new Receiver();
                                receiver.setName(name.getText().toString());
                                receiver.setAddress(address.getText().toString());
                                receiver.setMobile(phone.getText().toString());
                                receiver.setPostCode(postcode.getText().toString());
                                receiver.setProvincename(provincename.getText().toString());
                                receiver.setCityname(cityname.getText().toString());
                                JsonL.getAddressList().add(receiver);
                                MainActivity.editor.putString("addressJson" , JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();
                                AddressActivity.updateAddress=true;
                                finish();
                            }


                        }
                        else {
                            // For a type other than 1 or 2, the form is validated but its contents
                            // are not stored; only address_Id is written as the default index.
                            MainActivity.editor.putInt("addressDefault" ,address_Id);
                            MainActivity.editor.commit();
                            AddressActivity.updateAddress=true;
                            finish();
                        }
                    break;
                    case R.id.save:
                        // Same validation, in the same order, as the default button above; a
                        // change to one list of checks has to be made in both places.
                        if (name.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (phone.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (postcode.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"邮编不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (address.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"详细地址不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (provincename.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"省份不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (cityname.getText().toString().equals(""))
                        {
                            Toast.makeText(AddressinfoActivity.this,"市不能为空",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (provincename.getText().toString().matches("省"))
                        {
                            Toast.makeText(AddressinfoActivity.this,"请按照要求填写省份",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        else if (cityname.getText().toString().matches("市"))
                        {
                            Toast.makeText(AddressinfoActivity.this,"请按照要求填写市",Toast.LENGTH_SHORT).show();
                            break;
                        }


                        // Save in edit mode overwrites the entry at address_Id but, unlike the
                        // default button, leaves addressDefault unchanged.
                        if (type== 1) {
                            Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
                            Receiver receiver = new Receiver();
                            receiver.setName(name.getText().toString());
                            receiver.setAddress(address.getText().toString());
                            receiver.setMobile(phone.getText().toString());
                            receiver.setPostCode(postcode.getText().toString());
                            receiver.setProvincename(provincename.getText().toString());
                            receiver.setCityname(cityname.getText().toString());
                            JsonL.getAddressList().set(address_Id,receiver);
                            MainActivity.editor.putString("addressJson" ,JSON.toJSONString(JsonL));
                            MainActivity.editor.commit();
                            AddressActivity.updateAddress=true;
                            finish();
                        }
                        else if (type ==2)
                        {
                            // Same first-address case as in the default branch: the first address
                            // ever saved becomes the default at index 0.
                            if (addressjson.equals("-1"))
                            {
                                Json_Local  JsonL = new Json_Local();
                                List<Receiver>  AddressList = new ArrayList<>();
                                Receiver receiver = new Receiver();
                                receiver.setName(name.getText().toString());
                                receiver.setAddress(address.getText().toString());
                                receiver.setMobile(phone.getText().toString());
                                receiver.setPostCode(postcode.getText().toString());
                                receiver.setProvincename(provincename.getText().toString());
                                receiver.setCityname(cityname.getText().toString());
                                AddressList.add(receiver);
                                JsonL.setAddressList(AddressList);

                                MainActivity.editor.putInt("addressDefault" ,0);
                                MainActivity.editor.putString("addressJson" , JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();
                                AddressActivity.updateAddress=true;
                                finish();
                            }
                            else {
                                // Appends to the end, so the new entry's index is the old list
                                // size, and the default index is unaffected.
                                Json_Local  JsonL= JSON.parseObject(addressjson,Json_Local.class);
                                Receiver receiver = new Receiver();
                                receiver.setName(name.getText().toString());
                                receiver.setAddress(address.getText().toString());
                                receiver.setMobile(phone.getText().toString());
                                receiver.setPostCode(postcode.getText().toString());
                                receiver.setProvincename(provincename.getText().toString());
                                receiver.setCityname(cityname.getText().toString());
                                JsonL.getAddressList().add(receiver);
                                MainActivity.editor.putString("addressJson" , JSON.toJSONString(JsonL));
                                MainActivity.editor.commit();
                                AddressActivity.updateAddress=true;
                                finish();
                            }


                        }
                        // For a type other than 1 or 2, a valid save writes nothing and the screen
                        // stays open.
                        break;
                }
            }
        };

        // One listener handles all three views and tells them apart by id, so a new control needs
        // both a switch case and a registration here.
        save.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        settodefault.setOnClickListener(listener);
    }

    /**
     * Nothing is saved on pause; data reaches storage only through the commits in the click
     * handlers.
     */
    protected void onPause()
    {
        super.onPause();


    }
}
