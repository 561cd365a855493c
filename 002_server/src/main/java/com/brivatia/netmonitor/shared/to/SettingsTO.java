package com.brivatia.netmonitor.shared.to;

import com.brivatia.netmonitor.shared.Lang;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Общие настройки (строка SETTINGS): язык и срок хранения статистики в днях.
 */
public class SettingsTO implements IsSerializable {
	private Lang lang = Lang.RU;
	private int statDays;

	public SettingsTO() {
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public int getStatDays() {
		return statDays;
	}

	public void setStatDays(int statDays) {
		this.statDays = statDays;
	}
}
