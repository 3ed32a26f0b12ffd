package com.lorvilio.dguard_android.adapter;

import android.app.Activity;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Language;

import java.util.Arrays;

/**
 * The languages the app is translated to. The first entry, with an empty code, only asks for a
 * choice, so the spinner's initial selection changes nothing.
 */
public class LanguageSpinnerListAdapter extends NameListAdapter<Language>
{
	public LanguageSpinnerListAdapter(Activity mContext)
	{
		super(mContext, android.R.layout.simple_spinner_item, Arrays.asList(
				new Language(mContext.getString(R.string.lbl_language_choose), ""),
				new Language("Português", "pt"),
				new Language("English", "en")));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	protected String getName(Language language)
	{
		return language.getName();
	}
}
