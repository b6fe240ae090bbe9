/*
 * Hosts the settings screen: after the base setup it adds a SettingsFragment through
 * addContentFragment.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.SettingsFragment;

public class SettingsActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addContentFragment(new SettingsFragment());
	}
}
