/*
 * Converts business object definitions between XML text and persistence objects. parse unmarshals
 * the XML through JAXB into a Bodefs tree. It builds one BoDefPo per bodefentity with a fresh id
 * and its converted attributes, then copies each bodefrel into a BoDefRelPo. The two load methods
 * go the other way with dom4j, writing a tns:bodefs root and one child per definition, and, for
 * the value-object variant, one per relation. On export, relation paths of dot-separated ids are
 * rewritten as codes by looking each id up in the repository. On import, paths are copied exactly
 * as written.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.base.bo.bodefiep.Attribute;
import com.lc.ibps.base.bo.bodefiep.Bodefentity;
import com.lc.ibps.base.bo.bodefiep.Bodefrel;
import com.lc.ibps.base.bo.bodefiep.Bodefs;
import com.lc.ibps.base.bo.bodefiep.ObjectFactory;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Dom4jUtil;
import com.lc.ibps.base.core.util.JAXBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.springframework.stereotype.Service;

/**
 * XML 业务定义格式解析器。
 */
@Service("xmlBoDefIepStrategy")
public class XmlBoDefIepStrategy implements BoDefIepStrategy {
	
	/**
	 * Namespace bound to the tns prefix on the exported root; SCHEMALOCATION_XML pairs it with a
	 * relative xsd path, since xsi:schemaLocation takes whitespace-separated namespace and
	 * location pairs.
	 */
	private static final String TNS_XML = "http://www.bo-schema.example/ibps-bo-def";
	private static final String XSI_XML = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String SCHEMALOCATION_XML = "http://www.bo-schema.example/ibps-bo-def ../xsd/ibps-bo-def.xsd";
	
	/**
	 * Definitions from the latest parse, keyed by code and cleared at the start of each parse; a
	 * later entity with a repeated code replaces the earlier one here, though both stay in the
	 * returned list.
	 */
	private Map<String, BoDefPo> boDefMap = new HashMap<String, BoDefPo>();
	
	@Override
	public DataFormat getDataFormat() {
		return DataFormat.XML;
	}

	@Override
	public BoDefImpExpVo parse(String data) {
		Bodefs root = null;
		try{
			// Any failure while unmarshalling, whether malformed XML or an unexpected root,
			// surfaces as the same BoBaseException.
			@SuppressWarnings("unchecked")
			JAXBElement<Bodefs> jaxbElement = (JAXBElement<Bodefs>) JAXBUtil.unmarshall(data, ObjectFactory.class);
			root = jaxbElement.getValue();
		}catch(Exception e){
			throw new BoBaseException("解析业务对象的xml出错！！！");
		}
		if(BeanUtils.isEmpty(root)){
			throw new BoBaseException("解析业务对象的xml出错，没有找到<tns:bodefs>标签！！！");
		}
		
		// Clearing first keeps entries from an earlier parse on this service instance out of the
		// map.
		boDefMap.clear();
		List<Bodefentity> entities = root.getBodefentity();
		if(BeanUtils.isEmpty(entities)) throw new BoBaseException("业务对象数据为空");
		List<BoDefPo> boDefs = new ArrayList<BoDefPo>();
		for (Bodefentity bodefentity : entities) {
			BoDefPo boDef = new BoDefPo();
			// Ids are always generated here rather than read from the XML.
			boDef.setId(UniqueIdUtil.getId());
			boDef.setCode(bodefentity.getCode());
			boDef.setTblName(bodefentity.getTblName());
			boDef.setName(bodefentity.getName());
			boDef.setDesc(bodefentity.getDesc());
			boDef.setDataFormat(bodefentity.getDataformat());
			boDef.setDsAlias(bodefentity.getDsAlias());
			boDef.setPk(bodefentity.getPk());
			boDef.setTypeId(bodefentity.getTypeId());
			boDef.setOptions(bodefentity.getOptions());
			boDef.setIsCreateTable(bodefentity.getIsCreateTable());
			// State, status and the main flag are fixed for every imported definition, whatever
			// the XML holds.
			boDef.setState(BoState.EXIST.getValue());
			boDef.setStatus(BoStatus.ACTIVED.value());
			boDef.setIsMain("Y");
			boDef.setBoType(bodefentity.getBoType());
			addAttributes(boDef, bodefentity.getAttribute());
			boDefs.add(boDef);
			boDefMap.put(boDef.getCode(), boDef);
		}
		
		BoDefImpExpVo vo = new BoDefImpExpVo(boDefs);
		// Relations are built only after all definitions; when there are none, the value object's
		// relation list is left unset.
		List<BoDefRelPo> boDefRels = convertBoDefRels(boDefs, root.getBodefrel());
		if(BeanUtils.isNotEmpty(boDefRels)){
			vo.setBoDefRelList(boDefRels);
		}
		return vo;
	}

	/**
	 * Writes definitions only, never relations, and rejects a null or empty list.
	 */
	@Override
	public String load(List<BoDefPo> boDefs) {
		if(BeanUtils.isEmpty(boDefs)) throw new BoBaseException("组装XML出错，业务对象的数据不完整！！！");
		//创建根节点并引入命名空间。
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Namespace namespace = new Namespace("tns", TNS_XML);
		Namespace xsiNamespace = new Namespace("xsi", XSI_XML);
		// Declaring both namespaces on the root lets each child reuse the tns prefix and lets the
		// xsi:schemaLocation attribute resolve.
		Element rootElement = doc.addElement(new QName("bodefs", namespace));
		rootElement.add(namespace);
		rootElement.add(xsiNamespace);
		rootElement.addAttribute(new QName("schemaLocation", xsiNamespace), SCHEMALOCATION_XML);
		
		for (BoDefPo boDef : boDefs) {
			appendBoDefElement(boDef, rootElement, namespace);
		}
		
		return Dom4jUtil.docToString(doc);
	}

	/**
	 * Same root as the list variant, followed by all bodefentity elements and then any bodefrel
	 * elements.
	 */
	@Override
	public String load(BoDefImpExpVo boDefImpExpVo) {
		if(BeanUtils.isEmpty(boDefImpExpVo)) throw new BoBaseException("组装XML出错，业务对象数据为空！！！");
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Namespace namespace = new Namespace("tns", TNS_XML);
		Namespace xsiNamespace = new Namespace("xsi", XSI_XML);
		Element rootElement = doc.addElement(new QName("bodefs", namespace));
		rootElement.add(namespace);
		rootElement.add(xsiNamespace);
		rootElement.addAttribute(new QName("schemaLocation", xsiNamespace), SCHEMALOCATION_XML);
		
		List<BoDefPo> boDefs = boDefImpExpVo.getBoDefList();
		if(BeanUtils.isEmpty(boDefs)) throw new BoBaseException("组装XML出错，业务对象的数据不完整！！！");
		for (BoDefPo boDef : boDefs) {
			appendBoDefElement(boDef, rootElement, namespace);
		}
		
		List<BoDefRelPo> boDefRels = boDefImpExpVo.getBoDefRelList();
		if(BeanUtils.isNotEmpty(boDefRels)){
			for (BoDefRelPo boDefRel : boDefRels) {
				appendBoDefRelElement(boDefRel, rootElement, namespace);
			}
		}
		
		return Dom4jUtil.docToString(doc);
	}
	
	/**
	 * 添加一个业务对象的元素。
	 * @param boDef
	 * @param parent 父元素。
	 * @param namespace 命名空间。
	 * @return
	 */
	private Element appendBoDefElement(BoDefPo boDef, Element parent, Namespace namespace){
		// A null definition adds nothing and returns the parent, so the calling loop simply moves
		// on.
		if(BeanUtils.isEmpty(boDef)) return parent;
		Element bodefentity = parent.addElement(new QName("bodefentity", namespace));
		bodefentity.addAttribute("tblName",boDef.getTblName());
		bodefentity.addAttribute("code", boDef.getCode());
		bodefentity.addAttribute("name", boDef.getName());
		bodefentity.addAttribute("dataformat", boDef.getDataFormat());
		bodefentity.addAttribute("boType",boDef.getBoType());
		bodefentity.addAttribute("isCreateTable", boDef.getIsCreateTable());
		bodefentity.addAttribute("pk",boDef.getPk());
		bodefentity.addAttribute("typeId", boDef.getTypeId());
		bodefentity.addAttribute("dsAlias", boDef.getDsAlias());
		bodefentity.addAttribute("desc", boDef.getDesc());
		
		// Options go into a CDATA child, so any markup characters in them are kept as text rather
		// than escaped.
		if(StringUtil.isNotEmpty(boDef.getOptions())){
			Element options = bodefentity.addElement(new QName("options", namespace));
			options.addCDATA(boDef.getOptions());
		}
			
		List<BoAttributePo> attributePos = boDef.getAttrList();
		for (BoAttributePo attr : attributePos) {
			Element attrElement = bodefentity.addElement(new QName("attribute", namespace));
			attrElement.addAttribute("code", attr.getCode());
			attrElement.addAttribute("fieldName", attr.getFieldName());
			attrElement.addAttribute("name", attr.getName());
			attrElement.addAttribute("desc", attr.getDesc());
			attrElement.addAttribute("type", attr.getType());
			attrElement.addAttribute("datatype", attr.getDataType());
			attrElement.addAttribute("isnull", attr.getIsNull());
			attrElement.addAttribute("sn", String.valueOf(attr.getSn()));
			// Default value and format are written only when non-empty, so parse reads them back
			// as absent.
			if(StringUtil.isNotEmpty(attr.getDefValue())) attrElement.addAttribute("defaultvalue", attr.getDefValue());
			if(StringUtil.isNotEmpty(attr.getFormat())) attrElement.addAttribute("format", attr.getFormat());
			
			// Length is written only for number and varchar; for example a number with length 10
			// and precision 2 gives length="10" precision="2", while precision 0 is omitted and
			// parse restores it as 0.
			String dataType = attr.getDataType();
			if ("number".equals(dataType)) {
				attrElement.addAttribute("length", String.valueOf(attr.getAttrLength()));
				if(attr.getPrecision() > 0) attrElement.addAttribute("precision", String.valueOf(attr.getPrecision()));
			} else if ("varchar".equals(dataType)) {
				attrElement.addAttribute("length", String.valueOf(attr.getAttrLength()));
			}
		}
		return parent;
	}	
	
	/**
	 * 添加一个对象关系的元素。
	 * @param bodefrel
	 * @param parent 父元素。
	 * @param namespace 命名空间。
	 * @return
	 */
	private static Element appendBoDefRelElement(BoDefRelPo bodefrel, Element parent, Namespace namespace){
		if(BeanUtils.isEmpty(bodefrel)) return null;
		Element bodefrelElement = parent.addElement(new QName("bodefrel", namespace));
		
		// The method is static, so the repository comes from the application context instead of an
		// injected field.
		BoDefRepository boDefRepository = AppUtil.getBean(BoDefRepository.class);
		String path = bodefrel.getPath();
		// The path holds definition ids joined by dots; each is resolved to its code in order, so
		// "idA.idB" becomes "codeA.codeB", and an id with no stored definition aborts the whole
		// export.
		String[] objsId = path.split("\\.");
		String[] objsCode = new String[objsId.length];
		int i = 0;
		for (String objId : objsId) {
			BoDefPo boDef = boDefRepository.get(objId);
			if(BeanUtils.isEmpty(boDef)) throw new BoBaseException("组装XML出错，业务对象的数据不存在！！！");
			objsCode[i++] = boDef.getCode();
		}
		
		bodefrelElement.addAttribute("path", StringUtil.join(objsCode,"."));
		bodefrelElement.addAttribute("fk", bodefrel.getFk());
		bodefrelElement.addAttribute("fromAttr", bodefrel.getFromAttr());
		bodefrelElement.addAttribute("relation", bodefrel.getRelation());
		return parent;
	}

	/**
	 * 获取对象关系列表。
	 * @param boDefs
	 * @param xmlRels
	 * @return
	 */
	private static List<BoDefRelPo> convertBoDefRels(List<BoDefPo> boDefs, List<Bodefrel> xmlRels){
		// Each relation is copied field by field; the path keeps the dot-joined codes written on
		// export and is not resolved back to ids here.
		if(BeanUtils.isEmpty(boDefs) || BeanUtils.isEmpty(xmlRels)) return Collections.emptyList();
		List<BoDefRelPo> relations = new ArrayList<BoDefRelPo>();
		for (Bodefrel xmlRel : xmlRels) {
			BoDefRelPo boDefRel = new BoDefRelPo();
			boDefRel.setPath(xmlRel.getPath());
			boDefRel.setFk(xmlRel.getFk());
			boDefRel.setFromAttr(xmlRel.getFromAttr());
			boDefRel.setRelation(xmlRel.getRelation());
			relations.add(boDefRel);
		}
		return relations;
	}

	/**
	 * 将属性列表转换后添加到业务对象。
	 * @param boDef
	 * @param boAttrs
	 * @return
	 */
	private static BoDefPo addAttributes(BoDefPo boDef, List<Attribute> boAttrs) {
		// A missing or empty attribute list leaves the definition unchanged.
		if(BeanUtils.isEmpty(boAttrs)) return boDef;
		for (Attribute attr : boAttrs) {
			BoAttributePo boAttribute = new BoAttributePo();
			boAttribute.setCode(attr.getCode());
			boAttribute.setFieldName(attr.getFieldName());
			boAttribute.setName(attr.getName());
			boAttribute.setDesc(attr.getDesc());
			boAttribute.setDataType(attr.getDatatype());
			boAttribute.setDefValue(attr.getDefaultvalue());
			boAttribute.setIsNull(attr.getIsnull());
			
			// Missing sizes get defaults: varchar length 200, number length 18 and precision 0; a
			// number given length 12 and no precision ends as 12 and 0, and other types get no
			// length at all.
			if("varchar".equals(attr.getDatatype())){
				boAttribute.setAttrLength(BeanUtils.isEmpty(attr.getLength()) ? 200 : attr.getLength());
			}
			else if("number".equals(attr.getDatatype())){
				boAttribute.setAttrLength(BeanUtils.isEmpty(attr.getLength()) ? 18 : attr.getLength());
				boAttribute.setPrecision(BeanUtils.isEmpty(attr.getPrecision()) ? 0 : attr.getPrecision());
			}
			boAttribute.setFormat(attr.getFormat());
			// Every imported attribute is typed "base", whatever type the exported XML carried.
			boAttribute.setType("base");
			// Attributes are added to the list returned by getAttrList, in document order.
			boDef.getAttrList().add(boAttribute);
		}
		return boDef;
	} 
}
