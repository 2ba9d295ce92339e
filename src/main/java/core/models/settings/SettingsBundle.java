/*
 * Carries one named settings bundle for serialization: many filters kept as raw strings, two
 * notify URLs, three filter modes and numeric retry and timeout values. Each of the 22 getters
 * turns one of those strings into a set through CommonHelper, and each has its own private set;
 * the 16 integer sets go with parseIntSetIfEmpty and the 6 string sets with parseStringSet. Both
 * constructors end in initSets, so every set exists before any getter can run. Getter names often
 * differ from the string they read, so the pairing in each getter body is the reference.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.helpers.CommonHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters are stored as strings. Each getter passes one private set and its matching filter string
 * to CommonHelper.parseIntSetIfEmpty or parseStringSet.
 */
public class SettingsBundle {
    @SerializedName("yXrFkVPfMRetq5W13pq3kP/VG+W0eVT3FUbh/Bam9SA=")
    public String displayName;

    @SerializedName("3jdaPllpT81HA//5/E+1akU3iykEfhjJpolUdRW5UI/ua5nO8QwozGZHFLHEcTzC")
    public String idFilter;

    @SerializedName("Lb2aEOqNBgSVmK2XcrOkEw+9PE+MlrwycxyBL43+0wQ=")
    public String depthFilter;

    @SerializedName("YPUT6BEqpEd843rR58+Nk11dco/jBaqU9+nAe6Ue8G0=")
    public AppSettingsEnums.FilterMode extraFilterMode;

    @SerializedName("CMCzK7h/1F/DQUFyh3ia/RjA2IIjfsGcytDyaFzu6p58XnXJk9A4jeq1t/Sqs8P4")
    public AppSettingsEnums.FilterMode extraFilter2Mode;

    @SerializedName("eE8QiQxl27e0X5TvUl/JvJ6E9Fd9XZuEIpHfWkVzzimeKtEZ3sz2NVPxKRZTPdqL")
    public AppSettingsEnums.FilterMode extraFilter3Mode;

    @SerializedName("bAFlVfpPbB4iE2j5Rr2BOsfIGj/Pmmd2wJvfOx8FAEw=")
    public String prefixFilter;

    @SerializedName("KviQC4tpj+dYLf3OF/lNQ56jdjffBeTLLQmKAnlduDw=")
    public String rankFilter;

    @SerializedName("J2b85OVp/aLqFHaTU/dedZtzsqwFHuMs597x/jMXLkn0ShlUtLHKgpYxD+Jhm9U1")
    public String timeoutFilter;

    @SerializedName("vWQecucty9Kw4bNCiuWhfjTGFTTo+JFzemZ3FrNpxHc=")
    public String offsetFilter;

    @SerializedName("IdlDLhrl6Th+InY6UMjaMCkk0XomILlc5oSBHzxY+d/vKc0/YsdzeuFVNnaCicbQ")
    public String flagFilter;

    @SerializedName("8IVt0QOYmnabw/ZGTh5IvwbndwVK7vBV7y7MXpvJCdI6pT/BFWzgnxKvpr0wMSOn")
    public String statusFilter;

    /**
     * The only filter string with a non-empty default, "5" in the no-argument constructor.
     */
    @SerializedName("RsfEqQXImlmVRKXPZ/VHg4DbNerACdas6XMMlGGKlS8=")
    public String pageSizeDefault;

    @SerializedName("wRhQiGtS0bwqV6wXlrSnGhXOezstNAyrhYSDPnQO6EU=")
    public String primaryNotifyUrl;

    /**
     * Plain value with no getter here; it defaults to 4 and is copied as is.
     */
    @SerializedName("FYdPy2uUdhDwPR8PD4U5mj+g8wUluU8wkbDZ4+jVQm8=")
    public int maxRetries;

    @SerializedName("5J+RISMcyM7iWmIgroSBf/8xjoJ8IngFpbmcJe/fwgmpN4Px4zkojqV6qFD8oTA0")
    public String categoryFilter;

    @SerializedName("KukSxvzr/RvkAu9pSM5Kk4iRR21WlZdq0p2l3Ed+QFH/k3T4Cb4rWEPbHpjyxubg")
    public String limitFilter;

    @SerializedName("zu9ul3fHS1GPvY+sW+CzvNpIUFz7DGvqsPyzXB6hgE3tUna9CJRzQG3LALPoQdFM")
    public String versionFilter;

    @SerializedName("T7u+gZg1B1GiYcew3TmzSDxL6zcwEkObSRpW1OMKocE=")
    public String countFilter;

    @SerializedName("kQZIacEAuKtW9fdUrVmjLo8HSG37KQSLWa5SJPQ9J5CTe9cOkGFrSfB9/G4Cigr0")
    public String groupName;

    @SerializedName("0tlSpc7pGNe6UICveoxUEIgdexUHrz3DNh+d5qT+kG4E3u2UKexOxxSBWPmO0/0R")
    public String excludedNameFilter;

    @SerializedName("7TxCICqRafTI1YLNW+i0Rl/WG63FQ2fyG2RFDddb+PeEPDm3UbZF/J8ZfiM9KP/e")
    public String fallbackName;

    @SerializedName("POXNSLN0xepx2wrp4DS/Mp7PxstWmoIn82HYoegxjzClQKKDV7vHcfihxh7YU0s2")
    public String weightFilter;

    @SerializedName("AzL8/pkE+RDmrAVHO9ScEuHzGpIg/KjeaUORSqe12mo=")
    public String retryFilter;

    @SerializedName("+fBpHbl77Rh0I8v9Iaw7B+DR2gLXd4Kt1zAjgli/jzFc9K5oQl7oCF0KAdbrlEa3")
    public String secondaryNotifyUrl;

    @SerializedName("1f/Jqz03Vf/DiGLblY0KlM2esdCaC5GMV/C/TlBYktPpIorQCFpbCi9puVwFWxk+")
    public String sizeFilter;

    @SerializedName("iNlkjZ8MdGLoxs6U5Qi80ncFv5jZqwgGKNoMI6hRm4tP/vfYi/RcgeSBJbt4k4GX")
    public String includedTagFilter;

    @SerializedName("rT9lQLHgHFvg6yAIgo0pST0ARSqAJnqqe5Dv/JDda1Q=")
    public String priorityFilter;

    @SerializedName("PTccoCQEQGADe713D/aDydhIPKxDPRHeZULp+mVrgT4=")
    public String aliasFilter;

    @SerializedName("tGvKTW+tMJDUSRFt39fDlD7wCMGSOCYvNfj26Rq7eNXClz/Xj1SgEeviw14OxYh3")
    public String suffixFilter;

    @SerializedName("GfD810TDK9xfrjRY6fEPGqF976SledPlPDCyS5OaIZM=")
    public String levelFilter;

    /**
     * Defaults to 10. This int is separate from timeoutFilter, which is the string that
     * secondaryUnits reads.
     */
    @SerializedName("54WZ1Xw/0zYiVjpl9F04zP/gvOWG12VKNZ0vWcEHSZejsH1/2qp2nhr1gSSqXbjd")
    public int timeoutSeconds;


    /**
     * One set per getter, 22 in all, with no two getters sharing a set. None has an initializer,
     * so they stay null until initSets runs.
     */
    private Set<Integer> levelValues;
	private Set<Integer> flagValues;
    private Set<Integer> sizeValues;
    private Set<Integer> countValues;
    private Set<Integer> weightValues;
    private Set<Integer> depthValues;
    private Set<Integer> priorityValues;
    private Set<Integer> retryValues;
    private Set<Integer> offsetValues;
    private Set<Integer> limitValues;
    private Set<Integer> timeoutValues;
    private Set<Integer> statusValues;
    private Set<Integer> versionValues;
    private Set<Integer> rankValues;
    private Set<Integer> pageSizeValues;
    private Set<Integer> idValues;
    private Set<String> categoryValues;
    private Set<String> includedTagValues;
    private Set<String> excludedNameValues;
    private Set<String> prefixValues;
    private Set<String> suffixValues;
    private Set<String> aliasValues;


    /**
     * Gives each of the 22 sets a fresh empty HashSet. Calling it again would drop any values
     * already gathered in them.
     */
    private void initSets() {
		this.levelValues =  new HashSet<>();
		this.rankValues =  new HashSet<>();
		this.flagValues =  new HashSet<>();
		this.weightValues =  new HashSet<>();
		this.countValues =  new HashSet<>();
		this.categoryValues =  new HashSet<>();
		this.depthValues =  new HashSet<>();
		this.priorityValues =  new HashSet<>();
		this.offsetValues =  new HashSet<>();
		this.retryValues =  new HashSet<>();
		this.timeoutValues =  new HashSet<>();
		this.aliasValues =  new HashSet<>();
		this.statusValues =  new HashSet<>();
		this.prefixValues =  new HashSet<>();
		this.suffixValues =  new HashSet<>();
		this.versionValues =  new HashSet<>();
		this.limitValues =  new HashSet<>();
        this.pageSizeValues =  new HashSet<>();
        this.idValues =  new HashSet<>();

        this.includedTagValues =  new HashSet<>();
        this.excludedNameValues =  new HashSet<>();
        this.sizeValues =  new HashSet<>();
	}

	/**
	 * Reads levelFilter, not a field with a matching name; the five ExtraFilter getters each read
	 * such an unrelated-looking string.
	 */
	public Set<Integer> getExtraFilterCodes() {
		return CommonHelper.parseIntSetIfEmpty(this.levelValues, levelFilter);
	}

	public Set<Integer> getExtraFilterIds() {
		return CommonHelper.parseIntSetIfEmpty(this.weightValues, weightFilter);
	}

	public Set<Integer> getExtraFilter2Codes() {
		return CommonHelper.parseIntSetIfEmpty(this.rankValues, rankFilter);
	}

	public Set<Integer> getExtraFilter2Ids() {
		return CommonHelper.parseIntSetIfEmpty(this.versionValues, versionFilter);
	}

	public Set<Integer> getExtraFilter3Codes() {
		return CommonHelper.parseIntSetIfEmpty(this.flagValues, flagFilter);
	}

	public Set<Integer> getOffsets() {
		return CommonHelper.parseIntSetIfEmpty(this.offsetValues, offsetFilter);
	}

	public Set<Integer> getCounts() {
		return CommonHelper.parseIntSetIfEmpty(this.countValues, countFilter);
	}

    public Set<String> getIncludedTags() {
        return CommonHelper.parseStringSet(this.includedTagValues, includedTagFilter);
    }

	public Set<String> getPrefixes() {
		return CommonHelper.parseStringSet(this.prefixValues, prefixFilter);
	}

	public Set<Integer> getDepths() {
		return CommonHelper.parseIntSetIfEmpty(this.depthValues, depthFilter);
	}

	public Set<String> getSuffixes() {
		return CommonHelper.parseStringSet(this.suffixValues, suffixFilter);
	}

    public Set<String> getCategories() {
        return CommonHelper.parseStringSet(this.categoryValues, categoryFilter);
    }

    /**
     * Reads pageSizeDefault, which starts as "5", so a fresh bundle's page-size string is never
     * empty.
     */
    public Set<Integer> getPageSizes() {
        return CommonHelper.parseIntSetIfEmpty(this.pageSizeValues, pageSizeDefault);
    }

	public Set<String> getExcludedNames() {
		return CommonHelper.parseStringSet(this.excludedNameValues, excludedNameFilter);
	}

	public Set<String> getAliases() {
		return CommonHelper.parseStringSet(this.aliasValues, aliasFilter);
	}

	public Set<Integer> getPriorities() {
		return CommonHelper.parseIntSetIfEmpty(this.priorityValues, priorityFilter);
	}

	/**
	 * Reads limitFilter into limitValues.
	 */
	public Set<Integer> primaryUnits() {
		return CommonHelper.parseIntSetIfEmpty(this.limitValues, limitFilter);
	}

	public Set<Integer> getRetryCodes() {
		return CommonHelper.parseIntSetIfEmpty(this.retryValues, retryFilter);
	}

	/**
	 * Reads the string timeoutFilter, not the int timeoutSeconds.
	 */
	public Set<Integer> secondaryUnits() {
		return CommonHelper.parseIntSetIfEmpty(this.timeoutValues, timeoutFilter);
	}

	/**
	 * Reads statusFilter.
	 */
	public Set<Integer> getSortMode() {
		return CommonHelper.parseIntSetIfEmpty(this.statusValues, statusFilter);
	}

    /**
     * Reads idFilter into idValues.
     */
    public Set<Integer> getExtraFilter3Ids() {
        return CommonHelper.parseIntSetIfEmpty(this.idValues, idFilter);
    }

    public Set<Integer> getSizes() {
        return CommonHelper.parseIntSetIfEmpty(this.sizeValues, sizeFilter);
    }

	/**
	 * Copies every public field as a reference; strings and enums are immutable, so nothing in the
	 * copy can change the source. The private sets are not copied, so whatever the source had
	 * gathered does not carry over.
	 */
	public SettingsBundle(final SettingsBundle instance) {
        this.countFilter = instance.countFilter;
		this.maxRetries = instance.maxRetries;
        this.timeoutSeconds = instance.timeoutSeconds;
        this.pageSizeDefault = instance.pageSizeDefault;
        this.suffixFilter = instance.suffixFilter;
		this.excludedNameFilter = instance.excludedNameFilter;
		this.levelFilter = instance.levelFilter;
        this.displayName = instance.displayName;
		this.rankFilter = instance.rankFilter;


        this.primaryNotifyUrl = instance.primaryNotifyUrl;

        this.retryFilter = instance.retryFilter;
        this.offsetFilter = instance.offsetFilter;
        this.categoryFilter = instance.categoryFilter;
		this.depthFilter = instance.depthFilter;
		this.prefixFilter = instance.prefixFilter;
        this.fallbackName = instance.fallbackName;
        this.secondaryNotifyUrl = instance.secondaryNotifyUrl;
        this.groupName = instance.groupName;


        this.weightFilter = instance.weightFilter;
        this.sizeFilter = instance.sizeFilter;
        this.includedTagFilter = instance.includedTagFilter;
        this.priorityFilter = instance.priorityFilter;
		this.aliasFilter = instance.aliasFilter;
		this.extraFilterMode = instance.extraFilterMode;
        this.extraFilter2Mode = instance.extraFilter2Mode;
        this.extraFilter3Mode = instance.extraFilter3Mode;
		this.flagFilter = instance.flagFilter;
		this.limitFilter = instance.limitFilter;
        this.versionFilter = instance.versionFilter;
        this.idFilter = instance.idFilter;
		this.statusFilter = instance.statusFilter;
        this.timeoutFilter = instance.timeoutFilter;


        // Without this the copy's sets would be null and every getter would hand null to
        // CommonHelper. Its position after the string copies does not matter, since initSets reads
        // none of them.
        this.initSets();

	}

	/**
	 * Gson calls this no-argument constructor when it builds a bundle, so fields absent from the
	 * JSON keep these defaults and the sets already exist.
	 */
	public SettingsBundle() {
		this.maxRetries = 4;
        this.timeoutSeconds = 10;

        this.countFilter = "";
        this.pageSizeDefault = "5";
        this.suffixFilter = "";
        this.excludedNameFilter = "";
        this.levelFilter = "";
        this.displayName = "";
        this.rankFilter =  "";
        this.primaryNotifyUrl =  "";
        this.retryFilter =  "";
        this.offsetFilter =  "";
        this.categoryFilter =  "";
        this.depthFilter =  "";
        this.prefixFilter =  "";
        this.fallbackName = "";
        this.secondaryNotifyUrl =  "";
        this.groupName =  "";
        this.weightFilter =  "";
        this.sizeFilter =  "";
        this.includedTagFilter =  "";
        this.priorityFilter =  "";

        this.aliasFilter =  "";
        this.extraFilterMode = AppSettingsEnums.FilterMode.none;
        this.extraFilter2Mode = AppSettingsEnums.FilterMode.none;
        this.extraFilter3Mode = AppSettingsEnums.FilterMode.none;

        this.flagFilter = "";
        this.limitFilter =  "";
        this.versionFilter = "";
        this.idFilter =  "";
        this.statusFilter =  "";
        this.timeoutFilter =  "";


        this.initSets();

	}
}
