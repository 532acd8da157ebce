<#ftl output_format="HTML">
<#-- MPTS HTML report: the run's log keys, the FBT results and the table rows of each test list. -->
<#assign symbols = {"NONE": "", "GREEN_MARK": "✓", "RED_CROSS": "✗", "BELL_SLASH": "🔕",
  "INFO_MARK": "ℹ", "WARNING_MARK": "⚠"}>
<#macro value key><#local v = (.data_model[key])!"na">${v?is_string?then(v, "na")}</#macro>
<#macro check key title greyed=false>
  <#local v = (.data_model[key])!"na">
  <tr class="<#if greyed || v != "true" && v != "false">na<#elseif v == "false">fail</#if>">
    <td>${key}</td><td>${title}</td>
    <td class="mark"><#if v == "true">✓<#elseif v == "false">✗<#else>na</#if></td>
  </tr>
</#macro>
<#macro text t>
  <#list (t.lines)![] as line>
    <#local mark = symbols[line.mark!"NONE"]!"">
    <#local content><#if mark?has_content><span class="mark">${mark}</span> </#if><#switch line.span!"DEFAULT"><#case "HIGHLIGHT"><strong>${line.text!""}</strong><#break><#case "FILE"><code>${line.text!""}</code><#break><#default>${line.text!""}</#switch></#local>
    <#if (line.style!"LINE") == "LIST"><ul><li>${content}</li></ul><#else><div>${content}</div></#if>
  </#list>
</#macro>
<#assign fbns_na = (should_preload_notification_services!"na") == "na">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>MPTS report - <@value "device_manufacturer"/> <@value "device_model"/></title>
<style>
  body { font-family: sans-serif; margin: 2em; color: #222; }
  table { border-collapse: collapse; width: 100%; margin-bottom: 2em; }
  th, td { border: 1px solid #ccc; padding: 4px 8px; text-align: left; vertical-align: top; }
  th { background: #eee; }
  ul { margin: 0; padding-left: 1.5em; }
  .na { color: #999; }
  .fail { color: #b00; }
  .mark { font-weight: bold; }
  .passed { color: #080; }
  .failed { color: #b00; }
</style>
</head>
<body>
<h1>Meta Preload Test Suite ${version!""}</h1>
<p>Generated ${datetime!""}</p>

<h2>Device</h2>
<table>
  <tr><th>Manufacturer</th><td><@value "device_manufacturer"/></td></tr>
  <tr><th>Model</th><td><@value "device_model"/></td></tr>
  <tr><th>Fingerprint</th><td><@value "device_fingerprint"/></td></tr>
  <tr><th>API level</th><td><@value "device_api_level"/></td></tr>
  <tr><th>Partner id on the device</th><td><@value "partner_id_value"/></td></tr>
  <tr><th>Expected partner id</th><td>${expected_partner_id!""}</td></tr>
  <tr><th>Lite apps expected</th><td>${should_preload_fblite!"na"}</td></tr>
</table>

<h2>Result:
<#if (FBT_PASSED!"") == "true"><span class="passed">passed</span><#else><span class="failed">failed</span></#if>
</h2>

<table>
  <tr><th>Check</th><th>What was checked</th><th>Result</th></tr>
  <@check "FBT_1" "Meta App Installer is installed and enabled"/>
  <@check "FBT_2" "Meta App Installer is a privileged system app"/>
  <@check "FBT_3" "Meta App Installer has its privileged permissions granted"/>
  <@check "FBT_4" "Meta App Installer is allowlisted for hidden APIs"/>
  <@check "FBT_5" "Meta App Manager is installed and enabled"/>
  <@check "FBT_6" "Meta App Manager is a system app without the privileged flag"/>
  <@check "FBT_7" "Meta App Manager is allowed in power save except idle, in the exempted standby bucket"/>
  <@check "FBT_8" "Meta App Manager is allowlisted for hidden APIs"/>
  <@check "FBT_9" "Meta Services is installed and enabled when needed, absent otherwise" fbns_na/>
  <@check "FBT_10" "Meta Services is a privileged system app" fbns_na/>
  <@check "FBT_11" "Meta Services is allowed in power save, in the exempted standby bucket" fbns_na/>
  <@check "FBT_12" "Meta Services has CHANGE_DEVICE_IDLE_TEMP_WHITELIST granted" fbns_na/>
  <@check "FBT_13" "Meta Services is allowlisted for hidden APIs" fbns_na/>
  <@check "FBT_14" "The expected consumer apps are preloaded"/>
  <@check "FBT_15" "Meta system apps can be disabled"/>
  <@check "FBT_16" "Meta system apps and Facebook or Facebook Lite are installed"/>
</table>

<table>
<#list items![] as json>
  <#assign item = json?eval_json>
  <#if item.type == "HEADER">
  <tr><th colspan="${item.colSpan!2}"><@text item.text/></th></tr>
  <#else>
  <tr class="${(((item.title.style)!"DEFAULT") == "NA")?then("na", "")}">
    <td><@text item.title.text/></td>
    <td><#list item.details![] as detail><div class="${(((detail.style)!"DEFAULT") == "NA")?then("na", "")}"><@text detail.text/></div></#list></td>
  </tr>
  </#if>
</#list>
</table>
</body>
</html>
