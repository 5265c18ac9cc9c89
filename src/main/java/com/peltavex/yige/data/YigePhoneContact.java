/*
 * Phone contact extended with a registration flag and the linked user. Gson maps the JSON key
 * user_info onto userInfo, while is_reg uses its field name as its key. Name and phone are set
 * through the superclass constructor.
 */
package com.peltavex.yige.data;

import com.google.gson.annotations.SerializedName;
import com.peltavex.yige.ui.fragment.ContactsFragment;

/**
 * 手机联系人：name、phone 来自 ContactsFragment.Contact，另加注册状态和用户信息
 */
public class YigePhoneContact extends ContactsFragment.Contact {
	boolean is_reg;
	@SerializedName("user_info")
	YigeUser userInfo;

	public YigePhoneContact(String name, String phone) {
		super(name, phone);
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isIs_reg() {
		return is_reg;
	}

	public void setIs_reg(boolean is_reg) {
		this.is_reg = is_reg;
	}

	public YigeUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(YigeUser userInfo) {
		this.userInfo = userInfo;
	}
}
