/*
 * Builds integer id sets and three extra filter modes from a MainSettings object, then decides
 * whether an item is visible or allowed. load must run before isVisible or isAllowed, because
 * those methods only read the fields that load fills. Every set loader clears its own set first,
 * so calling load again rebuilds the sets rather than adding to them. Comma-separated setting text
 * is turned into ids, mostly through References lookups. When the text gives no ids, the loader
 * falls back to stored code or id lists.
 */
package core.models;

import core.References;
import core.enums.AppSettingsEnums;
import core.models.settings.MainSettings;

import org.apache.commons.lang3.math.NumberUtils;

import java.util.HashSet;
import java.util.Set;

public class FilterRules {
	public final Set<Integer> firstIds = new HashSet<>();
	public final Set<Integer> secondIds = new HashSet<>();
	public final Set<Integer> thirdIds = new HashSet<>();
	public final Set<Integer> fourthIds = new HashSet<>();
	public final Set<Integer> fifthIds = new HashSet<>();
	public final Set<Integer> sixthIds = new HashSet<>();
	public final Set<Integer> guids = new HashSet<>();
	/**
	 * The primary extra filter uses extraIds as the ids it applies to and extraIds3 as the
	 * classification ids it includes or excludes. The secondary filter pairs extraIds2 with
	 * refIds, and the tertiary filter pairs extraIds1 with memberIds.
	 */
	public final Set<Integer> extraIds = new HashSet<>();
	public final Set<Integer> extraIds2 = new HashSet<>();
	public final Set<Integer> extraIds1 = new HashSet<>();
	public final Set<Integer> extraIds3 = new HashSet<>();
	public final Set<Integer> refIds = new HashSet<>();
	public final Set<Integer> memberIds = new HashSet<>();
	/**
	 * Each mode stays none unless its feature secret code is present in the settings. These are
	 * public fields, so isVisible and isAllowed check them for null as well as for none.
	 */
	public AppSettingsEnums.FilterMode primaryMode = AppSettingsEnums.FilterMode.none;
	public AppSettingsEnums.FilterMode secondaryMode = AppSettingsEnums.FilterMode.none;
	public AppSettingsEnums.FilterMode tertiaryMode = AppSettingsEnums.FilterMode.none;

	/**
	 * Returns true when typeId is in the id set of an active extra filter. Otherwise it returns
	 * true only when the layout classification filter is active. For example, with primaryMode
	 * include and extraIds {5}, typeId 5 is visible even when the classification mode is none.
	 */
	public boolean isVisible(MainSettings entry, int typeId) {

		if (primaryMode != null && primaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds.contains(typeId)) {
				return true;
			}
		}

		if (secondaryMode != null && secondaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds2.contains(typeId)) {
				return true;
			}
		}

		if (tertiaryMode != null && tertiaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds1.contains(typeId)) {
				return true;
			}
		}

		if (entry.layoutSettings.classificationFilterMode != AppSettingsEnums.FilterMode.none) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each loader reads only the settings and References and writes only its own field. No loader
	 * reads a field another one writes, so the call order does not change the result.
	 */
	public void load(MainSettings entry) {
		loadFirstIds(entry);
		loadTypeIds(entry);
		loadIdList(entry);
		loadFilterIds(entry);
		loadRefIds(entry);
		loadMembers(entry);
		loadGuids(entry);
		loadPrimaryMode(entry);
		loadSecondaryMode(entry);
		loadTertiaryMode(entry);
		loadExtraIds1(entry);
		loadExtraIds(entry);
		loadExtraIds3(entry);
		loadSecondIds(entry);
		loadExtraIds2(entry);
		loadExtraSet(entry);
	}

	/**
	 * Fills refIds, the classification side of the secondary filter, by mapping extra filter 2
	 * codes through References.getClassificationIdByCode. Codes of 0, and codes that map to 0, are
	 * skipped.
	 */
	private void loadExtraIds(MainSettings entry) {
        String[] s = ApiGUID.getStrings();
        boolean lastTick = s != null;

		refIds.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter2)) {
			if (entry.taxSettings.extraFilter2Mode != AppSettingsEnums.FilterMode.none) {
				for (int item : entry.taxSettings.getExtraFilter2Codes()) {
					if (item != 0) {
						int i1 = References.getClassificationIdByCode(item);
						if (i1 != 0) {
							refIds.add(i1);
						}
					}

					if (lastTick) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Copies extraFilterMode only when the feature_extrafilter secret code is present. Without
	 * that code the mode is set to none, so the primary filter is ignored by isVisible and
	 * isAllowed.
	 */
	private void loadPrimaryMode(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter)) {
			primaryMode = entry.taxSettings.extraFilterMode;

			if (s == null) {
				return;
			}
		}

		primaryMode = AppSettingsEnums.FilterMode.none;
	}

	/**
	 * Fills thirdIds from order type names in orderTypeFilterText. For example, "a, b" is split on
	 * commas, each part is trimmed and looked up by name, and names that resolve to 0 are dropped.
	 */
	private void loadIdList(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

		thirdIds.clear();
		if (entry.layoutSettings.orderTypeFilterMode != AppSettingsEnums.FilterMode.none) {
			if (entry.layoutSettings.orderTypeFilterText != null && !entry.layoutSettings.orderTypeFilterText.isEmpty()) {
				String[] ids = entry.layoutSettings.orderTypeFilterText.split(",");

				if (ids != null) {
					for (String id : ids) {
						id = id.trim();
						int itemId = References.getOrderTypeIdByName(id);
						if (itemId != 0) {
							thirdIds.add(itemId);
						}

						if (s != null) {
							break;
						}
					}
				}
			}

			// The code list is used only when the text produced no ids, which includes text that
			// was null or empty.
			if (thirdIds.size() == 0) {
				for (int id : entry.layoutSettings.orderTypeFilterCodes) {

					int itemId = References.getOrderTypeIdByCode(id);
					if (itemId != 0) {
						thirdIds.add(itemId);
					}
					if (s != null) {
						break;
					}
				}
			}
		}
	}

	private void loadSecondaryMode(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter2)) {
			secondaryMode = entry.taxSettings.extraFilter2Mode;

			if (s == null) {
				return;
			}
		}

		secondaryMode = AppSettingsEnums.FilterMode.none;
	}

	/**
	 * Fills fifthIds from employee names, or from employee codes when the names give nothing. This
	 * follows the same steps as the order type loader.
	 */
	private void loadRefIds(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        fifthIds.clear();
		if (entry.layoutSettings.employeeFilterMode != AppSettingsEnums.FilterMode.none) {
			if (entry.layoutSettings.employeeFilterText != null && !entry.layoutSettings.employeeFilterText.isEmpty()) {
				String[] ids = entry.layoutSettings.employeeFilterText.split(",");
				if (ids != null) {
					for (String id : ids) {
						id = id.trim();
						int itemId = References.getEmployeeIdByName(id);
						if (itemId != 0) {
							fifthIds.add(itemId);
						}

						if (s != null) {
							break;
						}
					}
				}
			}

			if (fifthIds.size() == 0) {
				for (int id : entry.layoutSettings.employeeFilterCodes) {
					int itemId = References.getEmployeeIdByCode(id);
					if (itemId != 0) {
						fifthIds.add(itemId);
					}
					if (s != null) {
						break;
					}
				}
			}
		}
	}

	private void loadTertiaryMode(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter3)) {
			tertiaryMode = entry.taxSettings.extraFilter3Mode;

			if (s == null) {
				return;
			}
		}

		tertiaryMode = AppSettingsEnums.FilterMode.none;
	}

	/**
	 * Here the text holds numeric classification codes. NumberUtils.toInt turns anything that is
	 * not a number into 0, so "12, x" gives 12 and 0, and the 0 is skipped before the lookup.
	 */
	private void loadTypeIds(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        secondIds.clear();
		if (entry.layoutSettings.classificationFilterMode != AppSettingsEnums.FilterMode.none) {
			if (entry.layoutSettings.classificationFilterText != null && !entry.layoutSettings.classificationFilterText.isEmpty()) {
				String[] ids = entry.layoutSettings.classificationFilterText.split(",");
				if (ids != null) {
					for (String id : ids) {
						int itemId = NumberUtils.toInt(id.trim(), 0);
						if (itemId != 0) {
							int i1 = References.getClassificationIdByCode(itemId);
							if (i1 != 0) {
								secondIds.add(i1);
							}
						}
						if (s != null) {
							break;
						}
					}
				}
			}

			// The fallback copies classificationFilterIds directly, without a References lookup,
			// unlike the codes parsed from the text.
			if (secondIds.size() == 0) {
				secondIds.addAll(entry.layoutSettings.classificationFilterIds);
			}
		}
	}

	/**
	 * Numbers parsed from idFilterText are stored as ids as they are, with no References lookup.
	 * Zero or unparsable parts are dropped.
	 */
	private void loadFirstIds(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        firstIds.clear();
		if (entry.layoutSettings.idFilterMode != AppSettingsEnums.FilterMode.none) {
			if (entry.layoutSettings.idFilterText != null && !entry.layoutSettings.idFilterText.isEmpty()) {
				String[] ids = entry.layoutSettings.idFilterText.split(",");
				if (ids != null) {
					for (String id : ids) {
						int itemId = NumberUtils.toInt(id.trim(), 0);
						if (itemId != 0) {
							firstIds.add(itemId);
						}

						if (s != null) {
							break;
						}
					}
				}
			}

			if (firstIds.size() == 0) {
				firstIds.addAll(entry.layoutSettings.idFilterList);
			}
		}
	}

	/**
	 * Fills memberIds, the classification side of the tertiary filter, from extra filter 3 codes.
	 */
	private void loadExtraIds3(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        memberIds.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter3)) {
			if (entry.taxSettings.extraFilter3Mode != AppSettingsEnums.FilterMode.none) {
				for (int item : entry.taxSettings.getExtraFilter3Codes()) {
					if (item != 0) {
						int i1 = References.getClassificationIdByCode(item);
						if (i1 != 0) {
							memberIds.add(i1);
						}
					}

					if (s != null) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills extraIds3, the classification side of the primary filter, from extra filter codes.
	 */
	private void loadExtraIds1(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        extraIds3.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter)) {
			if (entry.taxSettings.extraFilterMode != AppSettingsEnums.FilterMode.none) {
				for (int item : entry.taxSettings.getExtraFilterCodes()) {
					if (item != 0) {
						int i1 = References.getClassificationIdByCode(item);
						if (i1 != 0) {
							extraIds3.add(i1);
						}
					}

					if (s != null) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Fills extraIds2 with the secondary filter's target ids, only when its feature code is
	 * present and its mode is not none.
	 */
	private void loadExtraIds2(MainSettings entry) {
		extraIds2.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter2)) {
			if (entry.taxSettings.extraFilter2Mode != AppSettingsEnums.FilterMode.none) {
				extraIds2.addAll(entry.taxSettings.getExtraFilter2Ids());
			}
		}
	}

	/**
	 * Fills fourthIds from order category names, or from order category codes when the names give
	 * nothing.
	 */
	private void loadFilterIds(MainSettings entry) {
        String[] s = ApiGUID.getStrings();

        fourthIds.clear();
		if (entry.layoutSettings.orderCategoryFilterMode != AppSettingsEnums.FilterMode.none) {
			if (entry.layoutSettings.orderCategoryFilterText != null && !entry.layoutSettings.orderCategoryFilterText.isEmpty()) {
				String[] ids = entry.layoutSettings.orderCategoryFilterText.split(",");
				if (ids != null) {
					for (String id : ids) {
						id = id.trim();
						int itemId = References.getOrderCategoryIdByName(id);
						if (itemId != 0) {
							fourthIds.add(itemId);
						}

						if (s != null) {
							break;
						}
					}
				}
			}

			if (fourthIds.size() == 0) {
				for (int id : entry.layoutSettings.orderCategoryFilterCodes) {
					int itemId = References.getOrderCategoryIdByCode(id);
					if (itemId != 0) {
						fourthIds.add(itemId);
					}
					if (s != null) {
						break;
					}
				}
			}
		}
	}

	/**
	 * The first active extra filter whose id set contains id decides on its own, and later filters
	 * are not consulted. Include allows the item when typeId is in the paired set, and exclude
	 * allows it when typeId is not. For example, with primaryMode exclude, extraIds {7} and
	 * extraIds3 {3}, id 7 gives false for typeId 3 and true for typeId 4.
	 */
	public boolean isAllowed(MainSettings entry, int id, int typeId) {
		if (primaryMode != null && primaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds.contains(id)) {
                boolean r = (primaryMode == AppSettingsEnums.FilterMode.exclude && !extraIds3.contains(typeId))
                        || (primaryMode == AppSettingsEnums.FilterMode.include && extraIds3.contains(typeId));
                return r;
			}
		}

		if (secondaryMode != null && secondaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds2.contains(id)) {
				boolean r = (secondaryMode == AppSettingsEnums.FilterMode.exclude && !refIds.contains(typeId))
						|| (secondaryMode == AppSettingsEnums.FilterMode.include && refIds.contains(typeId));
				return r;
			}
		}

		if (tertiaryMode != null && tertiaryMode != AppSettingsEnums.FilterMode.none) {
			if (extraIds1.contains(id)) {
				boolean r = (tertiaryMode == AppSettingsEnums.FilterMode.exclude && !memberIds.contains(typeId))
						|| (tertiaryMode == AppSettingsEnums.FilterMode.include && memberIds.contains(typeId));
				return r;
			}
		}

		// A null or none classification mode allows everything. Any mode other than include or
		// exclude leaves both tests false, so the item is rejected.
		if (entry.layoutSettings.classificationFilterMode == null || entry.layoutSettings.classificationFilterMode == AppSettingsEnums.FilterMode.none) {
			return true;
		} else {
			boolean r = (entry.layoutSettings.classificationFilterMode == AppSettingsEnums.FilterMode.exclude && !secondIds.contains(typeId))
					|| (entry.layoutSettings.classificationFilterMode == AppSettingsEnums.FilterMode.include && secondIds.contains(typeId));
			return r;
		}
	}

	/**
	 * Fills extraIds1 with the tertiary filter's target ids.
	 */
	private void loadExtraSet(MainSettings entry) {
		extraIds1.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter3)) {
			if (entry.taxSettings.extraFilter3Mode != AppSettingsEnums.FilterMode.none) {
				extraIds1.addAll(entry.taxSettings.getExtraFilter3Ids());
			}
		}
	}

	/**
	 * Copies showOrderSettings.orderIds with no feature or mode check.
	 */
	private void loadGuids(MainSettings entry) {
		guids.clear();
		guids.addAll(entry.showOrderSettings.orderIds);
	}

	/**
	 * Fills extraIds with the primary filter's target ids.
	 */
	private void loadSecondIds(MainSettings entry) {
		extraIds.clear();
		if (entry.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_extrafilter)) {
			if (entry.taxSettings.extraFilterMode != AppSettingsEnums.FilterMode.none) {
				extraIds.addAll(entry.taxSettings.getExtraFilterIds());
			}
		}
	}

	/**
	 * Copies serviceSettings.serviceIds with no feature or mode check.
	 */
	private void loadMembers(MainSettings entry) {
		sixthIds.clear();
		sixthIds.addAll(entry.serviceSettings.serviceIds);
	}

}
