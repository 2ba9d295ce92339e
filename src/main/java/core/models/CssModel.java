/*
 * Parses a CSS string and records which property names each style number sets under each selector.
 * The constructor runs cssToModel, which parses the text with jStyleParser, classifies the rules
 * for all media and reads the analyzer's rule list, producing a table keyed by style number and
 * selector text. simplifyModelMap then replaces selector texts and property names with small
 * integers. The source text and both results are kept in fields and only read through getters
 * after construction.
 */
package core.models;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import core.helpers.Log;

import cz.vutbr.web.css.CSSFactory;
import cz.vutbr.web.css.CombinedSelector;
import cz.vutbr.web.css.MediaSpecAll;
import cz.vutbr.web.css.RuleSet;
import cz.vutbr.web.css.StyleSheet;
import cz.vutbr.web.domassign.Analyzer;
import cz.vutbr.web.domassign.DirectAnalyzer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class CssModel {

    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>> simplyModelMap;
    private HashBasedTable<Integer, String, ArrayList<String>> modelMap;
    private String cssString;
    /**
     * Offset added to a selector's position in simplifyModelMap's list, so the seeded .ITEM
     * selector gets number 1 and the first new selector gets 2.
     */
    public final int INDEX_OF_ITEM=1;

    /**
     * Exposes the analyzer's protected rule holder and its classification step, both of which
     * cssToModel needs.
     */
    private class CssAnalyzer extends DirectAnalyzer {
        public CssAnalyzer(StyleSheet sheet) {
            super(sheet);
        }
        public Holder getRules(){
            return rules;
        }
        public void CLASSIFY(){
            classifyAllSheets(new MediaSpecAll());
        }
    }

    /**
     * Numbers selectors by first appearance after the seeded .ITEM, and property names from 1 by
     * first appearance across the whole table, so the numbering follows the table's cell iteration
     * order. Example: a single cell (12, ".ITEM", [COLOR, FONT-SIZE]) gives {12: {1: [1, 2]}}.
     */
    private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>> simplifyModelMap(HashBasedTable<Integer, String, ArrayList<String>> input){
        ArrayList<String> topList =new  ArrayList<String>();
        ArrayList<String> bottomList = new ArrayList<String>();
        topList.add(".ITEM");
        // cssToModel returns null when the rule list is null, and that null is passed on as the
        // result.
        if(input == null) return null;
        ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>> res = new  ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>>();
        for (Table.Cell<Integer, String, ArrayList<String>> cell : input.cellSet()) {
            Integer rowKey = cell.getRowKey();
            if(!(topList.indexOf(cell.getColumnKey())>=0)){
                topList.add(cell.getColumnKey());
            }
            int topIndex = topList.indexOf(cell.getColumnKey());
            ArrayList<String> values = cell.getValue();
            ArrayList<Integer> values2 =new  ArrayList<Integer>();
            for(int i=0;i<values.size();i++){
                values.get(i);
                    if(!(bottomList.indexOf(values.get(i))>=0)){
                        bottomList.add(values.get(i));
                    }
                    // The +1 makes property numbers start at 1 rather than 0.
                    values2.add(bottomList.indexOf(values.get(i))+1);
            }
            int val = topList.indexOf(cell.getColumnKey());
            int index=val+INDEX_OF_ITEM;
            ConcurrentHashMap<Integer, ArrayList<Integer>> intermed = res.get(rowKey);
            if(intermed == null){
                intermed =new ConcurrentHashMap<Integer, ArrayList<Integer>>();
                res.put(rowKey, intermed);
            }
            // Cells for the same style and selector number merge into one list, and each property
            // number is added to it only once.
            ArrayList<Integer> osnfinal = intermed.get(index);
            if(  osnfinal == null   ){
                osnfinal = new ArrayList<Integer>();
                intermed.put(index, osnfinal);
            }

            for(int i=0;i<values2.size();i++){
                if(!(osnfinal.indexOf(values2.get(i))>=0)){
                    osnfinal.add(values2.get(i));
                }
            }
        }
        return res;
    }
    /**
     * Builds a table from style number and concatenated upper-cased selector text to the distinct
     * upper-cased property names declared there. Parse failures are logged, and the method still
     * returns the table.
     */
    private HashBasedTable<Integer, String, ArrayList<String>> cssToModel(String css) {
        ArrayList<HashMap<String, List<Analyzer.OrderedRule>>> items=null;
        HashBasedTable<Integer, String, ArrayList<String>> resultTable= HashBasedTable.create();
        try {
            StyleSheet aStyleSheet = CSSFactory.parseString(css, null);
            CssAnalyzer ca = new CssAnalyzer(aStyleSheet);
            ca.CLASSIFY();
            cz.vutbr.web.domassign.Analyzer.Holder res = ca.getRules();
            // the holder keeps its rules in a private field
            Field usersField = Analyzer.Holder.class.getDeclaredField("items");
            usersField.setAccessible(true);
            items = (ArrayList<HashMap<String, List<Analyzer.OrderedRule>>>)usersField.get(res);
            // Returning here skips the table, so the constructor's model maps both stay null.
            if(items == null) return null;
        }catch(Exception e){
            e.printStackTrace();
            Log.error(e.getMessage());
        }
        try {
            // If the parse step threw, items is still null; this loop then throws, and the catch
            // below returns the empty table.
            for (HashMap<String, List<Analyzer.OrderedRule>> cell : items) {
            for (Map.Entry<String, List<Analyzer.OrderedRule>> entry : cell.entrySet()) {
                String media = entry.getKey();
                List<Analyzer.OrderedRule> rules = entry.getValue();
                for (Analyzer.OrderedRule or : rules) {
                    RuleSet rs = or.getRule();

                    for (CombinedSelector sel : or.getRule().getSelectors()) {
                    // A selector with no STYLE part is filed under -1000.
                    int styleIndex=-1*1000;String selectors="";
                    for(int i=0;i< sel.size();i++){
                        for(int j=0;j<sel.get(i).size();j++){
                            String val =sel.get(i).get(j).toString().toUpperCase();
                              if((val.indexOf("STYLE"))>=0){
                                // For example, ".style12" upper-cases to ".STYLE12" and strips
                                // down to 12. A non-numeric remainder throws
                                // NumberFormatException, which ends the whole loop, so only the
                                // rows added so far are returned.
                                styleIndex=Integer.valueOf(val.replaceAll("STYLE","").replaceAll(" ", "").replaceAll(Pattern.quote("."),""));
                            }else{
                                selectors+= val;
                            }
                        }
                    }
                    selectors = selectors.toUpperCase();
                    for(int i=0;i<rs.size();i++){
                        String prop = rs.get(i).getProperty().toUpperCase();
                        // Guava's Table.get returns null for a missing row and column pair, so a
                        // new list is started.
                        ArrayList<String> curcell = resultTable.get(styleIndex, selectors);

                        if(curcell == null){
                            curcell = new ArrayList<String>();
                        }
                        if(!(curcell.indexOf(prop)>=0)){
                            curcell.add(prop);
                            resultTable.put(styleIndex, selectors, curcell);
                        }
                    }
                    }
                }
            }
        }

        }catch(Exception e){
            e.printStackTrace();
            Log.error(e.getMessage());
        }

        return resultTable;
    }
    public HashBasedTable<Integer, String, ArrayList<String>> getModelMap(){
        return modelMap;
    }
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ArrayList<Integer>>> getSimplyMap(){
        return simplyModelMap;
    }

    /**
     * A null or empty string leaves the text and both maps null.
     */
    public CssModel(String css){
        if((css == null) || (css.isEmpty()))return;
        this.cssString=css;
        this.modelMap= cssToModel(css);
        this.simplyModelMap= simplifyModelMap(this.modelMap);
    }
    public String getCssString(){
        return this.cssString;
    }

}
