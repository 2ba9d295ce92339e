/*
 * Builds a bracketed, comma-separated list of integer ids that says how an order, one of its
 * lines, or a line modifier should be styled; the modifier serializer in this package puts the
 * result into its JSON. The most specific non-null target among mod, line and order drives each
 * choice. An optional -1 marker comes first, then style ids from matching action groups, then a
 * state id. Style ids are looked up in a shared CSS model map, and an id is kept only if its value
 * lists don't overlap those of ids already chosen. The list is emitted in reverse of the order it
 * was collected.
 */
package core.helpers.adapters;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;
import core.helpers.CommonHelper;
import core.helpers.RuleMatcher;
import core.models.settings.ActionEntry;
import core.models.settings.ActionGroup;
import core.models.settings.MainSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderIdsBuilder {

    /**
     * When both line and mod are null, order must be non-null, since its minDisplayNum is read
     * directly.
     */
    protected static String buildIdList(Map<core.models.OrderKey, core.models.Order> orders, MainSettings settings, core.models.Order order, core.models.OrderLine line, core.models.OrderModifier mod) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<ActionGroup> grps = settings.menuCategories;
        // The -1 marker is collected first so it ends up last in the output; mod takes priority
        // over line, and line over order.
        if (mod != null) {
            if (mod.isAllowed(settings))
                ids.add(-1);
        } else if (line != null) {
            if (line.isRemoved(settings))
                ids.add(-1);
        } else if (order.minDisplayNum < 0) {
            ids.add(-1);
        }
        // Adds the style ids whose values don't clash with the ones already collected
        for (int i = grps.size() - 1; i >= 0; i--) {
            ActionGroup gr = grps.get(i);
            if (gr.hasStyleAction()) {
                if (RuleMatcher.matches(orders, settings, gr, order, line, mod)) {
                    ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>> pm = CommonHelper.cssModel.getSimplyMap();
                    // Groups and actions are both walked from last to first, so later entries
                    // claim their ids first and, on a clash, the earlier entry is the one dropped.
                    for (int j = gr.actions.size() - 1; j >= 0; j--) {
                        ActionEntry a = gr.actions.get(j);
                        if (a.actionType == AppSettingsEnums.ActionType.act_style) {
                            ConcurrentHashMap<Integer, ArrayList<Integer>> m2;
                            try {
                                // The action's duration field serves as the style id key into the
                                // model; a failing lookup is treated the same as a missing entry,
                                // and the action is skipped.
                                m2 = pm.get(a.duration);
                            } catch (Exception e) {
                                m2 = null;
                            }
                            if (m2 != null) {
                                // For lines and modifiers, only style entries with key 1 apply;
                                // order-level calls accept any entry.
                                if ((line != null || mod != null) && !m2.containsKey(1)) {
                                    continue;
                                }
                                boolean usingId = true;
                                // For each id already collected, including -1 if the model has it,
                                // each key shared by its map and the candidate's map is compared,
                                // and one common value rejects the candidate. Example: collected
                                // {2:[7]} against candidate {2:[7,8]} is rejected, while candidate
                                // {3:[7]} is accepted.
                                for (int i2 = 0; i2 < ids.size(); i2++) {
                                    ConcurrentHashMap<Integer, ArrayList<Integer>> m3 = pm.get(ids.get(i2));
                                    if (m3 != null) {
                                        Iterator<Map.Entry<Integer, ArrayList<Integer>>> iterator = m3.entrySet().iterator();
                                        while (true) {
                                            if (iterator.hasNext()) {
                                                Map.Entry<Integer, ArrayList<Integer>> entry = iterator.next();
                                                ArrayList<Integer> p2 = m2.get(entry.getKey());
                                                if (p2 != null) {
                                                    ArrayList<Integer> values = entry.getValue();
                                                    if (values != null) {
                                                        for (Integer v : values) {
                                                            if (p2.contains(v)) {
                                                                usingId = false;
                                                                break;
                                                            }
                                                        }
                                                        if (usingId) {
                                                            continue;
                                                        }
                                                        break;
                                                    } else {
                                                        continue;
                                                    }
                                                } else {
                                                    continue;
                                                }
                                            }
                                            break;
                                        }
                                        if (!usingId) {
                                            break;
                                        }
                                    }
                                }
                                if (usingId) {
                                    ids.add(a.duration);
                                }
                            }
                        }
                    }
                }
            }
        }
        String s = "";
        // The state id is added last so it appears first in the output; hidden lines and modifiers
        // get no state id.
        if (mod != null || line != null) {
            boolean hidden = mod != null ? mod.isAllowed(settings) : line.isRemoved(settings);
            if (!hidden) {
                if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) && line.collecting && line.kdsState == 0)
                    ids.add(CollectingState.collecting.getValue());
                else
                    ids.add(line.kdsState);
            }
        } else if (order.minDisplayNum >= 0) {
            // With the collecting feature on, an order whose sessions are all done but whose state
            // is still below collected is reported as collecting.
            if (settings.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_collecting) && order.allSessionsDone && order.minDisplayNum < CollectingState.collected.getValue()) {
                ids.add(CollectingState.collecting.getValue());
            } else
                ids.add(order.minDisplayNum);
        }
        // Joins in reverse, so ids [-1, 5, 2] become "[2,5,-1]"; an empty list gives "[]".
        for (int i = ids.size() - 1; i >= 0; i--) {
            s += ids.get(i);
            if (i != 0)
                s += ",";
        }
        s = "[" + s + "]";
        return s;
    }


}
