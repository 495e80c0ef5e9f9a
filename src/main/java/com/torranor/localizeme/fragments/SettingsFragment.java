/*
 * Builds the settings screen from an XML resource and attaches listeners that keep it and the
 * background schedulers in step with the user's choices. The notification switch enables or greys
 * out three notification checkboxes. The ordering list shows its chosen entry as its summary. The
 * sync interval and automatic-sync preferences cancel and reschedule the GCM periodic task and the
 * Firebase JobDispatcher job through AgendadoTarefa. All wiring happens in onCreatePreferences,
 * which must load the XML first because every findPreference lookup depends on it.
 */
package com.torranor.localizeme.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.torranor.localizeme.R;
import com.torranor.localizeme.utils.AgendadoTarefa;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Assigned in onCreatePreferences and read inside the listeners, which can only fire after
     * that assignment.
     */
    SharedPreferences preferences;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.settings_preference, rootKey);

        preferences = getPreferenceManager().getSharedPreferences();

        SwitchPreferenceCompat switchPreferenceNotiricacao = (SwitchPreferenceCompat) findPreference("notificacao");


        // Matches the checkboxes to the stored switch state once at creation, because the listener
        // below only handles later changes.
        habilitaDesabilitaCheckBox(switchPreferenceNotiricacao.isChecked());
        switchPreferenceNotiricacao.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The listener receives the value about to be stored, so o.toString() is "true" or
                // "false" and the checkboxes follow the new state; returning true lets the change
                // persist.
                habilitaDesabilitaCheckBox(new Boolean(o.toString()));
                return true;
            }
        });


        ListPreference listPreferenceOrdenacao = (ListPreference) findPreference("list_preference_ordenacao");
        // Requires the stored value to be one of the list's entry values; otherwise
        // findIndexOfValue gives -1 and the array access throws.
        int index = listPreferenceOrdenacao.findIndexOfValue(listPreferenceOrdenacao.getValue());
        listPreferenceOrdenacao.setSummary(listPreferenceOrdenacao.getEntries()[index]);

        listPreferenceOrdenacao.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(newValue.toString());
                CharSequence[] entries = listPreference.getEntries();
                preference.setSummary(entries[index]);
                preferences.edit().putString(listPreference.getKey(), listPreference.getValue());
                return true;
            }
        });

        // A new interval replaces the GCM task's period.
        findPreference("list_preference").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Cancelling first matters because the task is built with setUpdateCurrent(false),
                // under which GcmNetworkManager keeps an existing task with the same tag instead
                // of applying the new period.
                AgendadoTarefa.cancelAllTasks(getActivity());
                // The new value is the entry value string, an index such as "3", which
                // selectTimerSinc turns into 120 minutes.
                selectTimerSinc(Integer.parseInt(newValue.toString()));
                return true;
            }
        });

        // Automatic sync off cancels both schedulers; on schedules both again.
        findPreference("sincAutomaticamente").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (new Boolean(o.toString())) {
                    // Asks JobDispatcher for a recurring job with a 15 to 30 minute window, that
                    // is 900 to 1800 seconds.
                    AgendadoTarefa.initTarefa(getActivity(), 15, 30);
                    // Restores the GCM task at the stored interval; with no stored value the
                    // default "1" gives 30 minutes.
                    selectTimerSinc(Integer.parseInt(preferences.getString("list_preference", "1")));
                } else {
                    AgendadoTarefa.cancelAll(getActivity());
                    AgendadoTarefa.cancelAllTasks(getActivity());
                }
                return true;
            }
        });

        EditTextPreference editTextPreferenceDataSinc = (EditTextPreference) findPreference("editTextKey");
        // The summary is set only here, so it shows the text as it was stored when the screen
        // opened.
        editTextPreferenceDataSinc.setSummary(editTextPreferenceDataSinc.getText());
    }


    /**
     * Maps an interval index to a period in minutes and schedules the GCM task with it: 0 to 7
     * give 15, 30, 60, 120, 180, 360, 720 and 1440. AgendadoTarefa multiplies by 60, so index 2
     * gives a 3600 second period; any other index schedules nothing.
     */
    private void selectTimerSinc(int timer) {
        switch (timer) {
            case 0:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 15);
                break;
            case 1:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 30);
                break;
            case 2:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 60);
                break;
            case 3:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 120);
                break;
            case 4:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 180);
                break;
            case 5:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 360);
                break;
            case 6:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 720);
                break;
            case 7:
                AgendadoTarefa.iniciaTarefaGcmTaskService(getActivity(), 1440);
                break;
        }

    }

    /**
     * Changes only whether the checkboxes keyed notificacaoToque, notificacaoVibrar and
     * notificacaoLed can be edited; their checked values are left as they are.
     */
    private void habilitaDesabilitaCheckBox(boolean NotificacaoHabilitada) {
        CheckBoxPreference checkBoxToque = (CheckBoxPreference) findPreference("notificacaoToque");
        CheckBoxPreference checkBoxVibrar = (CheckBoxPreference) findPreference("notificacaoVibrar");
        CheckBoxPreference checkBoxLed = (CheckBoxPreference) findPreference("notificacaoLed");

        checkBoxVibrar.setEnabled(NotificacaoHabilitada);
        checkBoxToque.setEnabled(NotificacaoHabilitada);
        checkBoxLed.setEnabled(NotificacaoHabilitada);
    }

}
