/*
 * Expands a project's stored query template, called an implement, into SQL with '?' placeholders,
 * a readable SQL with values inlined, and the ordered JDBC arguments. getImplement runs a fixed
 * pipeline. processParam fills ${...} params and recurses into model sub-implements, and format
 * collapses whitespace. processBlock then drops optional blocks whose params are missing, and
 * checkMustParam rejects any missing param left over. Finally the {# #} logic is rendered by
 * Velocity and the markers become values and '?'. The {{null:name}} and {{?:name}} markers carry
 * state from step to step, so the order of the calls matters.
 */
package io.gitee.marslilei.artemis.client.explain;

import io.gitee.marslilei.artemis.client.entities.ExplainEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.BeanUtils;

public class ImplementExplain implements Explain {

    /**
     * Source of the implement definitions and the stored param settings; only processParam reads
     * it.
     */
    private ProjectEntities project;

    /**
     * Reluctant match, so two params on one line are found separately.
     */
    private static Pattern paramPattern = Pattern.compile("\\$\\{(.*?)}");

    private static Pattern blockPattern = Pattern.compile("\\{%(.*?)%}");

    private static Pattern logicPattern = Pattern.compile("\\{#(.*?)#}");

    private static Pattern formatPattern = Pattern.compile(" +");

    /**
     * Captures the name inside a missing-value marker, used for the error message.
     */
    private static Pattern nullPattern = Pattern.compile("\\{\\{null:(.*?)}}");

    /**
     * Captures the param name inside a bound-value marker.
     */
    private static Pattern valuePattern = Pattern.compile("\\{\\{\\?:(.*?)}}");

    /**
     * A param with no value becomes {{null:name}}, and a bound one becomes {{?:name}} (valueFormat
     * below).
     */
    private static String nullFormat = "{{null:%s}}";

    private static String nullString = "{{null:";

    private static String valueFormat = "{{?:%s}}";

    public ImplementExplain(ProjectEntities project) {
        this.project = project;
    }


    @Override
    public ExplainEntities getImplement(String implementName, Map<String, Object> params) {
        ExplainEntities explainEntities = processParam(implementName, params, "");
        // Runs before processBlock because '.' in blockPattern does not match newlines, so a block
        // spanning lines would otherwise go unfound; for example "a\n  b" becomes "a b".
        explainEntities.setQueryExplain(new StringBuffer(format(explainEntities.getQueryExplain().toString())));

        ExplainEntities  blockExplain = processBlock(explainEntities);

        // Any null marker still present after pruning belongs to a param outside every optional
        // block, and that makes it required.
        checkMustParam(blockExplain.getQueryExplain().toString());

        blockExplain.setQueryExplain(new StringBuffer(templateToVelocity(blockExplain.getQueryExplain().toString())));

        // The caller's params map becomes the Velocity context, so directives such as #if($x) can
        // test the caller values.
        blockExplain.setQueryExplain(new StringBuffer(velocity(blockExplain.getQueryExplain().toString(),params)));

        // Must run before replaceValue, because it needs the names inside the {{?:name}} markers
        // to look up the values.
        blockExplain.setRealExplain(new StringBuffer(getRealExplain(blockExplain)));

        blockExplain.setQueryExplain(new StringBuffer(replaceValue(blockExplain.getQueryExplain().toString())));

        return blockExplain;

    }


    /**
     * prefix makes the lookups nested for model params. A sub-implement reached through param
     * "cond" looks up its param "id" first as "cond-id", then as plain "id".
     */
    private ExplainEntities processParam(String implementName, Map<String, Object> params, String prefix) {

        Map<String, ImplementEntities> implementMap = project.getImplements();

        if (!implementMap.containsKey(implementName)) {
            throw new ArtemisException(String.format("The specified implement <%s> was not found in project <%s>", implementName,project.getName()));
        }
        ImplementEntities implement = implementMap.get(implementName);

        Map<String, ParamEntities> paramMap = project.getParams();

        ExplainEntities explainEntities = new ExplainEntities();

        Matcher matcher = paramPattern.matcher(implement.getContext());

        while (matcher.find()) {
            // param syntax: ${name[,type[,value]]}
            String[] paramArray = matcher.group(1).split(",");

            if(paramArray[0].trim().equals("")){
                throw new ArtemisException("Param format error");
            }

            ParamEntities paramEntities = new ParamEntities();
            paramEntities.setName(paramArray[0].trim());
            paramEntities.setType("default");

            // Stored params are keyed by implement name and param name; implement "q1" with param
            // "id" gives "q1-id".
            String paramMapKey = String.format("%s-%s", implement.getName(), paramEntities.getName());

            // a copy, so that a call never changes the project's param
            if(paramMap.containsKey(paramMapKey)){
                BeanUtils.copyProperties(paramMap.get(paramMapKey), paramEntities);
            }

            // Type and value written inline in the template override the stored ones;
            // ${status,int,1} sets type "int" and value "1".
            if (paramArray.length > 1 && !paramArray[1].equals("")) {
                paramEntities.setType(paramArray[1].trim());
            }

            if (paramArray.length > 2 && !paramArray[2].equals("")) {
                paramEntities.setValue(paramArray[2].trim());
            }

            StringBuffer defaultValue = new StringBuffer(String.format(nullFormat, paramEntities.getName()));

            // For a model param the value names a sub-implement of the same type, and its expanded
            // text is inlined here.
            if (paramEntities.getType().equals("model")) {

               if(paramEntities.getValue() == null || paramEntities.getValue().equals("")){
                  throw new ArtemisException("For model type Param,must 3 attribute or set param of value");
               }

               if(!implementMap.containsKey(paramEntities.getValue().toString())){
                   throw new ArtemisException("Not find subImplement for " + paramEntities.getValue());
               }

               ImplementEntities subImplement = implementMap.get(paramEntities.getValue().toString());

               if(!subImplement.getType().equals(implement.getType())){
                   throw new ArtemisException(String.format("Implement of type is not equals: %s and %s",subImplement.getName(),implement.getName() ));
               }

               ExplainEntities subExplain = processParam(subImplement.getName(), params, prefix + paramEntities.getName() + "-");

               // If the sub-query has any missing param, the whole model param becomes empty text
               // and none of its params are kept; otherwise its text and params are appended in
               // order.
               if(subExplain.getQueryExplain().toString().indexOf(nullString) >= 0){
                   defaultValue = new StringBuffer();
               }else {
                   defaultValue = subExplain.getQueryExplain();
                   explainEntities.getParamOrder().addAll(subExplain.getParamOrder());
               }

            } else{
                // A non-model param is filled only from the caller's map, with the prefixed key
                // tried first and the bare name used when that is absent or "".
                Object paramItem = params.get(prefix + paramEntities.getName()) ;

                if(paramItem == null || paramItem.equals("")){
                    paramItem = params.get(paramEntities.getName()) ;
                }

                // A list produces one marker per element named name[i], joined by commas; [3,4]
                // for ids gives {{?:ids[0]}},{{?:ids[1]}}. An empty list gives empty text rather
                // than a null marker.
                if(paramItem instanceof  List){

                      defaultValue = new StringBuffer();

                      List itemList = (List)paramItem;

                      for(int i = 0; i < itemList.size(); i ++){
                            ParamEntities itemParam = new ParamEntities();
                            itemParam.setName(String.format("%s[%d]", paramEntities.getName(), i));
                            itemParam.setType(paramEntities.getType());
                            itemParam.setValue(itemList.get(i));
                            defaultValue.append(String.format(valueFormat,itemParam.getName()));
                            explainEntities.getParamOrder().add(itemParam);
                            if(i < itemList.size() - 1){
                                defaultValue.append(",");
                            }
                      }

                } else if(paramItem != null && !paramItem.equals("") ){
                     defaultValue = new StringBuffer(String.format(valueFormat,paramEntities.getName()));
                     paramEntities.setValue(paramItem);
                     explainEntities.getParamOrder().add(paramEntities);
                }
            }

            // quoteReplacement keeps any '$' or '\' in inlined sub-query text from being read as
            // group references.
            matcher.appendReplacement(explainEntities.getQueryExplain(), Matcher.quoteReplacement(defaultValue.toString().trim()));
        }

        matcher.appendTail(explainEntities.getQueryExplain());

        return explainEntities;
    }


    private static String format(String context) {
        return formatPattern.matcher(context.replaceAll("\\n", " ")).replaceAll(" ");
    }


    // Optional blocks {% ... %} are dropped together with their params when any param inside is missing
    private ExplainEntities processBlock(ExplainEntities explainEntities) {
        // The text is read first and the buffer is then reset, so the result is rebuilt on the
        // same entity.
        Matcher matcher = blockPattern.matcher(explainEntities.getQueryExplain().toString());
        explainEntities.setQueryExplain(new StringBuffer());

        while (matcher.find()) {
           // A block holding any null marker is removed, and each param bound inside it is deleted
           // so that paramOrder stays aligned with the remaining markers.
           if(matcher.group(1).indexOf(nullString) >= 0){
               Matcher blockMatcher = valuePattern.matcher(matcher.group(1));

               while (blockMatcher.find()){
                   explainEntities.delParam( blockMatcher.group(1));
               }
               matcher.appendReplacement(explainEntities.getQueryExplain(), "");
           }else {
               // A kept block loses only its {% %} delimiters.
               matcher.appendReplacement(explainEntities.getQueryExplain(), Matcher.quoteReplacement(matcher.group(1)));
           }
        }
        matcher.appendTail(explainEntities.getQueryExplain());
        return explainEntities;
    }

    private void checkMustParam(String context) {

        if(context.indexOf(nullString) >= 0){
            ArrayList<String> errParams = new ArrayList<>();

            Matcher matcher = nullPattern.matcher(context);

            while (matcher.find()){
                errParams.add(matcher.group(1));
            }

            // For example, missing a and b gives "Missing required param for a,b".
            throw new ArtemisException(String.format("Missing required param for %s",String.join(",",errParams)));
        }
    }


    // Turns {# ... #} into Velocity directives; "$" is masked so appendReplacement does not read it as a group reference
    private String templateToVelocity(String context) {
        StringBuffer sb = new StringBuffer();
        Matcher m = logicPattern.matcher(context);
        while (m.find()) {
            // The contents are trimmed and prefixed with '#', so "{# if($a) #}" becomes "#if($a)".
            m.appendReplacement(sb, "#" + m.group(1).replaceAll("\\$", "RDS_CHAR_DOLLAR").trim());
        }
        m.appendTail(sb);
        return sb.toString().replace("RDS_CHAR_DOLLAR", "$");
    }

    private String velocity(String context, Map<String, Object> params){
        // A new engine is created and initialised on each call; evaluate renders the text directly
        // with the caller's params.
        VelocityEngine engine = new VelocityEngine();
        engine.init();
        VelocityContext template = new VelocityContext(params);
        StringWriter sw = new StringWriter();
        engine.evaluate(template, sw,"",context);
        return sw.toString() ;
    }

    private StringBuffer getRealExplain(ExplainEntities explainEntities){
        StringBuffer realExplain = new StringBuffer();

        Matcher matcher = valuePattern.matcher(explainEntities.getQueryExplain().toString());

        while (matcher.find()){
            // Each marker is swapped for its value from paramOrder, with Strings quoted, so "id =
            // {{?:id}}" with value abc gives "id = 'abc'".
            matcher.appendReplacement(realExplain, Matcher.quoteReplacement(explainEntities.getParamValue(matcher.group(1))));
        }

        matcher.appendTail(realExplain);

        return realExplain;
    }

    private String replaceValue(String context){
        StringBuffer sb = new StringBuffer();
        Matcher matcher = valuePattern.matcher(context);

        while (matcher.find()){
            // Each remaining marker becomes a positional '?' in text order, matching getJdbcParam
            // only while the markers appear in paramOrder's order.
            matcher.appendReplacement(sb,"?");
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

}
