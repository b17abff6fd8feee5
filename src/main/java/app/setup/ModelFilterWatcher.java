/*
 * Filters a list of device models as the user types, so that the adapter shows only models
 * matching every typed word. Each edit copies models into a working list and narrows it term by
 * term. It then refills the shared filteredList in place and notifies the adapter, which is
 * expected to read from that list. The other two callbacks only check their argument.
 */
package app.setup;

import android.text.Editable;
import android.text.TextWatcher;

import app.rooms.Checks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.adapters.CcsEndpointSelectAdapter;

import app.model.DeviceInfo2;

import app.collections.CollectionUtils;

import app.util.StringUtils;

public final class ModelFilterWatcher implements TextWatcher {
    public final CcsEndpointSelectAdapter adapter;
    public final List models;
    public final List filteredList;

    public ModelFilterWatcher(List filteredList, List models, CcsEndpointSelectAdapter adapter) {
        this.models = models;
        this.adapter = adapter;
        this.filteredList = filteredList;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        Checks.checkParameterIsNotNull(editable, "s");
        // filteredList is cleared and refilled rather than replaced, so anything holding the same
        // list reference sees the new contents.
        this.filteredList.clear();
        ArrayList remaining = CollectionUtils.copyOf(this.models);
        // Every space-separated term must match the model name, with or without hyphens
        for (String term : (List<String>) StringUtils.split(editable.toString(), new String[]{" "})) {
            ArrayList matches = new ArrayList();
            Iterator iterator = remaining.iterator();
            while (true) {
                // skip starts as true for each item and is cleared only when the hyphen-free name
                // contains the term. A direct match skips that test and goes straight to add.
                boolean skip = true;
                if (!iterator.hasNext()) {
                    break;
                }
                Object item = iterator.next();
                DeviceInfo2 device = (DeviceInfo2) item;
                String modelName = device.modelName;
                Checks.checkNotNullExpressionValue(modelName, "it.model_name");
                Locale locale = Locale.ROOT;
                modelName = modelName.toLowerCase(locale);
                Checks.checkNotNullExpressionValue(modelName, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                String lowerTerm = term;
                lowerTerm = lowerTerm.toLowerCase(locale);
                Checks.checkNotNullExpressionValue(lowerTerm, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                if (!StringUtils.contains(modelName, lowerTerm)) {
                    modelName = device.modelName;
                    Checks.checkNotNullExpressionValue(modelName, "it.model_name");
                    // Hyphens are stripped from the name but not from the term. So "ab12" finds
                    // "AB-12", and "ab-12" still matches through the direct check.
                    modelName = StringUtils.replace(modelName, "-", "", false).toLowerCase(locale);
                    Checks.checkNotNullExpressionValue(modelName, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    lowerTerm = term;
                    lowerTerm = lowerTerm.toLowerCase(locale);
                    Checks.checkNotNullExpressionValue(lowerTerm, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    if (StringUtils.contains(modelName, lowerTerm)) {
                        skip = false;
                    }
                    if (skip) continue;
                }
                matches.add(item);
            }
            // Only this term's matches survive into remaining, so the result is the intersection
            // over all terms. Once a term matches nothing, every later term has nothing to test.
            List matchesCopy = CollectionUtils.copyOf(matches);
            remaining.clear();
            remaining.addAll(matchesCopy);
        }
        this.filteredList.addAll(CollectionUtils.copyOf(remaining));
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        Checks.checkParameterIsNotNull(charSequence, "s");
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        Checks.checkParameterIsNotNull(charSequence, "s");
    }
}
