package com.peltavex.yige.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.DataCenter;
import com.peltavex.yige.data.YigeList;
import com.peltavex.yige.data.YigePhoneContact;
import com.peltavex.yige.data.YigeResponse;
import com.peltavex.yige.ui.base.BAdapter;
import com.peltavex.yige.ui.base.BaseFragment;
import com.peltavex.yige.utils.CharacterParser;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists device phone contacts grouped under letter headers, then updates each row with the
 * registration and user info returned by the server.
 */
public class ContactsFragment extends BaseFragment {

    ListView listView;

    Map<String, YigePhoneContact> contactMap;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listview, null);
        listView = (ListView) view;
        // Must run before the adapter is built: the adapter sorts this list once in its
        // constructor, and this call also fills contactMap, which the response handler reads.
        contacts = getContacts();
        final ContactAdapter adapter = new ContactAdapter(getActivity(), contacts);
        listView.setAdapter(adapter);
        DataCenter.DataHandler handler = new DataCenter.DataHandler(getActivity()) {
            @Override
            public void onDataLoadSuccess(YigeResponse response) {
                super.onDataLoadSuccess(response);
                // Unchecked cast: the response payload is taken to be a list of phone contacts.
                YigeList<YigePhoneContact> newContacts = (YigeList<YigePhoneContact>) response.getData().getData();
                for (YigePhoneContact c : newContacts.getList()) {
                    String phone = c.getPhone();
                    // Matching uses the exact number string read from the cursor, so a number the
                    // server returns in another format finds no row and is skipped.
                    YigePhoneContact contact = contactMap.get(phone);
                    if (contact != null) {
                        contact.setIs_reg(c.isIs_reg());
                        contact.setUserInfo(c.getUserInfo());
                    }
                    // Rows hold references to these same contact objects, so changing their fields
                    // in place and redrawing is enough; the display list is not rebuilt.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        DataCenter.getContactsState(contacts, handler);
        return view;
    }

    List<YigePhoneContact> contacts;

    /**
     * Reads every phone data row, so a contact with two numbers gives two entries. Any exception
     * is printed and the rows collected so far are returned, which may be an empty list.
     */
    public List<YigePhoneContact> getContacts() {
        List<YigePhoneContact> list = new ArrayList<>();
        contactMap = new HashMap<>();
        Cursor phoneCursor = null;
        try {
            String name;
            String phoneNumber;
            ContentResolver resolver = getActivity().getContentResolver();
            phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            // An empty cursor skips the loop and yields an empty list.
            if (phoneCursor.moveToFirst()) {
                //获取联系人姓名在content中的列索引
                int nameFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                //获取Phone手机手机号在content中的列索引
                int phoneFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                //获取是否具有电话号码这个参数在content中的列索引
                int hasPhoneColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
                do {
                    int hasPhoneNum = phoneCursor.getInt(hasPhoneColumnIndex);
                    //只获取有电话号码的联系人
                    if (hasPhoneNum >= 1) {
                        name = phoneCursor.getString(nameFieldColumnIndex);
                        phoneNumber = phoneCursor.getString(phoneFieldColumnIndex);
                        // Rows whose number fails isGlobalPhoneNumber are dropped from both the
                        // list and the map.
                        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                            YigePhoneContact contact = new YigePhoneContact(name, phoneNumber);
                            list.add(contact);
                            // Keyed by the raw number: a later contact with the same number
                            // replaces the earlier one in the map, while both stay in the list.
                            contactMap.put(phoneNumber, contact);
                        }
                    }
                } while (phoneCursor.moveToNext());
                phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        return list;
    }

    public static class Contact {
        public String name, phone;

        public Contact(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }


    public class ContactAdapter extends BAdapter {
        private Context context;
        private List<YigePhoneContact> list;//源数据
        private List<ContactModel> showDataList;//展示数据
        private LayoutInflater inflater;

        public ContactAdapter(Context context, List<YigePhoneContact> list) {
            this.context = context;
            this.list = list;
            showDataList = new ArrayList<>();
            inflater = LayoutInflater.from(context);
            // The display list is built only here; later changes to the source list show only
            // after rebuildShowData runs again.
            rebuildShowData();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ContactViewHolder) holder).init(getItem(position), showFirstLetter(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createViewHolder(parent, inflater, R.layout.item_contact, ContactViewHolder.class);
        }

        @Override
        public int getItemCount() {
            return showDataList.size();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }


        @Override
        public ContactModel getItem(int position) {
            return showDataList.get(position);
        }

        /**
         * 根据源数据重建展示数据并按首字母排序
         */
        public void rebuildShowData() {
            showDataList.clear();
            for (int i = 0; i < list.size(); i++) {
                showDataList.add(new ContactModel(list.get(i)));
            }
            Collections.sort(showDataList, new PinyinComparator());
        }

        /**
         * 判断是否显示字母提示
         */
        public boolean showFirstLetter(int position) {
            // A header shows on the first row and wherever the letter changes from the row above,
            // which relies on the list being sorted so each letter forms one run.
            if (position == 0) {
                return true;
            } else {
                ContactModel c = getItem(position);
                ContactModel clast = getItem(position - 1);
                return !TextUtils.equals(c.sortLetter, clast.sortLetter);
            }
        }
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView name, letter, invite, hasInvited;
        ImageView followImg;
        View line0, line1, line2;

        public ContactViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.contact_name);
            letter = (TextView) view.findViewById(R.id.contact_letter);
            invite = (TextView) view.findViewById(R.id.contact_invite);
            hasInvited = (TextView) view.findViewById(R.id.contact_has_invited_text);
            followImg = (ImageView) view.findViewById(R.id.contact_has_invited_img);
            line0 = view.findViewById(R.id.contact_line0);
            line1 = view.findViewById(R.id.contact_line1);
            line2 = view.findViewById(R.id.contact_line2);
        }

        /**
         * Every visibility is set on both branches because holders are recycled; otherwise state
         * from the previously bound contact would remain.
         */
        public void init(final ContactModel contact, boolean showFirstChar) {
            name.setText(contact.contact.getName());
            letter.setText(contact.sortLetter);
            letter.setVisibility(showFirstChar ? View.VISIBLE : View.GONE);
            line0.setVisibility(showFirstChar ? View.VISIBLE : View.GONE);
            line1.setVisibility(showFirstChar ? View.VISIBLE : View.GONE);
            // Header rows show line0 and line1; other rows show only line2.
            line2.setVisibility(showFirstChar ? View.GONE : View.VISIBLE);
            if (contact.contact.isIs_reg()) {
                hasInvited.setVisibility(View.VISIBLE);
                invite.setVisibility(View.GONE);
                // A registered user whose info is missing, or who is not yet followed, shows the
                // follow icon.
                if (contact.contact.getUserInfo() != null && contact.contact.getUserInfo().hasFollow()) {
                    followImg.setVisibility(View.GONE);
                } else {
                    followImg.setVisibility(View.VISIBLE);
                }
            } else {
                hasInvited.setVisibility(View.GONE);
                followImg.setVisibility(View.GONE);
                invite.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the contact when clicked, so registration data that arrived after
                    // binding applies. A registered contact with no user info does nothing on
                    // click.
                    if (contact.contact.isIs_reg()) {
                        if (contact.contact.getUserInfo() != null) {
                            if (!contact.contact.getUserInfo().hasFollow()) {
                                // The handler toasts success for any message it receives; this row
                                // is not redrawn here.
                                IntentUtils.follow(itemView.getContext(), contact.contact.getUserInfo(), new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        ToastUtils.toast(itemView.getContext().getString(R.string.follow_success, contact.contact.getName()));
                                    }
                                });
                            } else {
                                IntentUtils.jumpToUserVideoActivity(itemView.getContext(), contact.contact.getUserInfo(), new boolean[]{false});
                            }
                        }
                    } else {
                        IntentUtils.doSendSMSTo(itemView.getContext(), contact.contact.getPhone(), itemView.getContext().getString(R.string.contact_invite_txt));
                    }
                }
            });
        }
    }


    /**
     * sortLetter is the first character of the name's pinyin from getSpelling, upper-cased.
     * Anything outside A–Z, such as a leading digit, becomes "#". getSpelling must return at least
     * one character, or substring throws.
     */
    public static class ContactModel {
        YigePhoneContact contact;
        String sortLetter;//上面显示的拼音首字母

        public ContactModel(YigePhoneContact contact) {
            this.contact = contact;
            String spelling = CharacterParser.getInstance().getSpelling(contact.getName());
            String sortString = spelling.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortLetter = sortString.toUpperCase();
            } else {
                sortLetter = "#";
            }
        }

    }

    /**
     * "@" is ordered before any letter and "#" after, e.g. "A" before "#". ContactModel only
     * produces A–Z or "#".
     */
    public static class PinyinComparator implements Comparator<ContactModel> {

        @Override
        public int compare(ContactModel o1, ContactModel o2) {
            if (o1.sortLetter.equals(o2.sortLetter)) {
                return 0;
            } else if (o1.sortLetter.equals("@")
                    || o2.sortLetter.equals("#")) {
                return -1;
            } else if (o1.sortLetter.equals("#")
                    || o2.sortLetter.equals("@")) {
                return 1;
            } else {
                return o1.sortLetter.compareTo(o2.sortLetter);
            }
        }

    }
}
