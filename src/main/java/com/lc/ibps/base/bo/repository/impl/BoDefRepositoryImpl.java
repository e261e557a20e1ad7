/*
 * Assembles business object definitions from several query DAOs into trees. A loaded definition
 * gets its table name, its attributes with field names resolved from column mappings, and,
 * recursively, its sub definitions linked through relation records. getByDefId and getByCode fetch
 * one root row and pass it to loadDetails, while loadAttr fills attributes only. exportBo turns
 * each requested code spec into definitions and relations gathered in one BoDefImpExpVo,
 * serializes it with the XML import/export strategy, and writes it to a timestamped file. load and
 * parse choose a strategy by DataFormat.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.time.TimeUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefRepositoryImpl extends AbstractRepository<String, BoDefPo, BoDef> implements
        BoDefRepository {
    @Resource
    private BoDefQueryDao boDefQueryDao;
    @Resource
    private BoTableQueryDao boTableQueryDao;
    @Resource
    private BoDefRelQueryDao boDefRelQueryDao;
    @Resource
    private BoAttrColumnQueryDao boAttrColumnQueryDao;

    @Resource
    private BoAttributeQueryDao boAttributeQueryDao;

    /**
     * Export always uses this XML strategy, so the written file name carries the XML extension
     * whatever else is configured.
     */
    @Resource(name = "xmlBoDefIepStrategy")
    private BoDefIepStrategy iepStrategy;

    @Override
    public BoDef newInstance() {
        BoDefPo po = new BoDefPo();
        // The domain bean is taken from the application context instead of being constructed, and
        // the fresh empty po becomes its data.
        BoDef bean = AppUtil.getBean(BoDef.class);
        bean.setData(po);
        return bean;
    }

    @Override
    public BoDef newInstance(BoDefPo po) {
        BoDef bean = AppUtil.getBean(BoDef.class);
        bean.setData(po);
        return bean;
    }

    /**
     * Inherited operations such as get and count, used by exportBo and getVersionCountCode, run
     * against this DAO.
     */
    @Override
    protected IQueryDao<String, BoDefPo> getQueryDao() {
        return boDefQueryDao;
    }

    @Override
    public BoDefPo getByDefId(String id) {
        BoDefPo po = boDefQueryDao.get(id);
        // A missing row gives null. Otherwise the row's own id starts the path that loadDetails
        // passes down.
        if (BeanUtils.isEmpty(po)) {
            return null;
        }
        return loadDetails(po.getId(), po);
    }

    /**
     * 加载子表。
     *
     * @param rootId
     * @param po
     * @return
     */
    private BoDefPo loadDetails(String rootId, BoDefPo po) {
        // rootId is a dotted path. The top call passes the root's id, and each recursion appends
        // "." plus the sub id, so root A with child B loads B's children under "A.B". The relation
        // query receives both the parent id and this path.
        if (BeanUtils.isEmpty(po)) {
            return po;
        }
        String id = po.getId();

        // 取得表
        BoTablePo table = boTableQueryDao.getByDefCode(po.getCode(), po.getVersion());
        // The table name stays unset when no table matches this code and version.
        if (BeanUtils.isNotEmpty(table)) {
            po.setTblName(table.getName());
        }

        // 业务对象属性。
        List<BoAttributePo> attrlist = boAttributeQueryDao.findByDefId(id);
        // Attributes are attached before the relation loop because each sub definition's
        // fkRelAttribute is looked up among these parent attributes.
        fillFieldNames(attrlist, id);
        po.setAttrList(attrlist);

        // 加载子表对象功能。
        List<BoDefRelPo> relList = boDefRelQueryDao.findByPP(po.getId(), rootId);
        BoDefPo subBoDef = null;
        for (BoDefRelPo rel : relList) {
            subBoDef = boDefQueryDao.get(rel.getSubId());
            // A relation whose sub definition row no longer exists is skipped silently.
            if (BeanUtils.isEmpty(subBoDef)) {
                continue;
            }
            subBoDef.setFk(rel.getFk());
            subBoDef.setFromAttr(rel.getFromAttr());
            subBoDef.setFkRelAttribute(po.getAttr(rel.getFromAttr()));

            // 设置跟父表对象的关联关系
            subBoDef.setRelation(rel.getRelation());

            // 加载当前子表的所有子表的记录。
            loadDetails(rootId + "." + rel.getSubId(), subBoDef);
            // The relation from this parent is added only after the sub's own children are loaded.
            // It becomes part of the relation list that export later writes.
            subBoDef.getBoDefRelList().add(rel);
            po.addSubDef(subBoDef);
        }
        return po;
    }

    @Override
    public boolean isExistsCode(String id, String code, String version, String parentId) {
        return boDefQueryDao.isExistsCode(id, code, version, parentId);
    }

    @Override
    public Integer getVersionCountCode(String code) {
        // The result is the DAO count of rows matched on this code.
        return boDefQueryDao.count(b().a("code", code).p());
    }

    @Override
    public BoDefPo getByCode(String code) {
        BoDefPo po = boDefQueryDao.getByCode(code);
        if (BeanUtils.isEmpty(po)) {
            return null;
        }
        return loadDetails(po.getId(), po);
    }

    @Override
    public BoDefPo getByCode(String code, int version) {
        BoDefPo po = boDefQueryDao.getByCode(code, version);
        if (BeanUtils.isEmpty(po)) {
            return null;
        }
        // Same as the code-only lookup, but pinned to one version; null when no row matches.
        return loadDetails(po.getId(), po);
    }

    @Override
    public boolean isExistsCode(String id, String code, String version) {
        return boDefQueryDao.isExistsCode(id, code, version);
    }

    @Override
    public void exportBo(List<String> boCodes, String path) {
        File file = new File(path);
        // Ensures the target directory exists before the file is written into it.
        if (!file.exists() || (file.exists() && file.isFile())) {
            file.mkdirs();
        }
        // 生成对象定义。
        // 业务对象编码:业务对象父编码:业务对象子编码
        BoDefImpExpVo vo = new BoDefImpExpVo();
        BoDefPo boDef = null;
        for (String boCode : boCodes) {
            // The limit of -1 keeps trailing empty fields. "A" gives one part, and "A:P1,P2:"
            // gives ["A", "P1,P2", ""], so parents P1 and P2 are collected and no subs are.
            String[] bo = boCode.split(":", -1);
            // 业务对象只存在一个编码，则只收集该业务对象。
            if (bo.length == 1) {
                // A spec with one part is loaded by id through getByDefId, and its whole sub tree
                // is collected.
                boDef = this.getByDefId(bo[0]);
                if (BeanUtils.isEmpty(boDef)) {
                    continue;
                }
                this.collectBoTree(vo, boDef);
                continue;
            }
            // 获取业务对象。
            boDef = this.get(bo[0]);
            if (BeanUtils.isEmpty(boDef)) {
                continue;
            }
            // 父业务对象收集
            if (BeanUtils.isNotEmpty(bo[1])) {
                this.collectParentBos(vo, bo[1], boDef);
            }
            // 子业务对象收集
            if (bo.length > 2 && BeanUtils.isNotEmpty(bo[2])) {
                this.collectSubBos(vo, bo[2], boDef);
            }
            // loadAttr replaces only the attribute list, so relations that collectParentBos
            // appended to this definition are still present when it is added.
            boDef = this.loadAttr(boDef);
            addBoAndRelations(vo, boDef);
        }
        String content = iepStrategy.load(vo);
        // The file name is "boDef_" plus a timestamp down to milliseconds and the XML extension.
        String time = TimeUtil.getDate(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
        StringBuilder fileName = new StringBuilder("boDef_");
        fileName.append(time).append(".").append(DataFormat.XML.value());
        FileUtil.writeFile(path + File.separator + fileName, content);
    }

    /**
     * 收集子业务对象。
     *
     * @param vo
     * @param bo
     * @param parentBoDef
     */
    private void collectSubBos(BoDefImpExpVo vo, String bo, BoDefPo parentBoDef) {
        // The comma-separated ids are each loaded with attributes only. Ids with no row are
        // skipped.
        String[] subs = bo.split(",");
        BoDefPo subBoDef = null;
        for (String sub : subs) {
            subBoDef = this.get(sub);
            if (BeanUtils.isEmpty(subBoDef)) {
                continue;
            }
            subBoDef = this.loadAttr(subBoDef);
            BoDefRelPo rel = boDefRelQueryDao.getByPSID(parentBoDef.getId(), subBoDef.getId());
            if (BeanUtils.isNotEmpty(rel)) {
                // Removing any equal entry first, as judged by equals, leaves this relation once
                // at the end of the list.
                subBoDef.getBoDefRelList().remove(rel);
                subBoDef.getBoDefRelList().add(rel);
            }
            addBoAndRelations(vo, subBoDef);
        }
    }

    /**
     * 收集父业务对象。
     *
     * @param vo
     * @param bo
     * @param subBoDef
     */
    private void collectParentBos(BoDefImpExpVo vo, String bo, BoDefPo subBoDef) {
        String[] parents = bo.split(",");
        BoDefPo parentBoDef = null;
        for (String parent : parents) {
            parentBoDef = this.get(parent);
            if (BeanUtils.isEmpty(parentBoDef)) {
                continue;
            }
            parentBoDef = this.loadAttr(parentBoDef);
            // The parent-to-sub relation is recorded on the sub definition, not the parent. The
            // sub is added to the export after all its parents, carrying these relations.
            BoDefRelPo rel = boDefRelQueryDao.getByPSID(parentBoDef.getId(), subBoDef.getId());
            if (BeanUtils.isNotEmpty(rel)) {
                subBoDef.getBoDefRelList().remove(rel);
                subBoDef.getBoDefRelList().add(rel);
            }
            addBoAndRelations(vo, parentBoDef);
        }
    }

    /**
     * 把对象定义及其子对象定义收集。
     *
     * @param vo
     * @param boDef
     */
    private void collectBoTree(BoDefImpExpVo vo, BoDefPo boDef) {
        // The root is added, then each sub definition with its own sub definitions.
        addBoAndRelations(vo, boDef);
        // The traversal is pre-order. Root R with subs S1 (child T) and S2 is added as R, S1, T,
        // S2.
        List<BoDefPo> subBoDefList = boDef.getSubDefList();
        if (BeanUtils.isNotEmpty(subBoDefList)) {
            for (BoDefPo subBoDef : subBoDefList) {
                collectBoTree(vo, subBoDef);
            }
        }
    }

    /**
     * 添加业务对象定义及其关系。
     *
     * @param vo
     * @param boDef
     */
    private static void addBoAndRelations(BoDefImpExpVo vo, BoDefPo boDef) {
        // Each definition contributes itself and every relation in its own list.
        vo.addBoDef(boDef);
        vo.addBoDefRelList(boDef.getBoDefRelList());
    }

    /**
     * 填充属性字段名。
     * 根据列的定义填充，无对应列时使用属性编码。
     *
     * @param attrList
     * @param defId
     * @return
     */
    private List<BoAttributePo> fillFieldNames(List<BoAttributePo> attrList, String defId) {
        // An empty or null list is returned as is, without querying columns.
        if (BeanUtils.isEmpty(attrList)) {
            return attrList;
        }

        Map<String, BoAttrColumnPo> map = new HashMap<String, BoAttrColumnPo>();
        List<BoAttrColumnPo> colList = boAttrColumnQueryDao.findByDefId(defId);
        if (!BeanUtils.isEmpty(colList)) { // 根据列的字段名填充属性字段名。
            for (BoAttrColumnPo col : colList) {
                // The map is keyed by attribute code. If two columns share a code, the later one
                // wins.
                map.put(col.getAttrCode(), col);
            }
        }

        BoAttrColumnPo col = null;
        for (BoAttributePo attr : attrList) {
            // An attribute coded "name" with a column mapping field "F_NAME" gets "F_NAME".
            // Without a mapping, it gets "name".
            col = map.get(attr.getCode());
            if (BeanUtils.isEmpty(col)) {
                attr.setFieldName(attr.getCode());
            } else {
                attr.setFieldName(col.getFieldName());
            }
        }
        return attrList;
    }

    @Override
    public BoDefPo loadAttr(BoDefPo po) {
        if (BeanUtils.isEmpty(po)) {
            return po;
        }
        String id = po.getId();

        // 业务对象属性。
        List<BoAttributePo> attrlist = boAttributeQueryDao.findByDefId(id);
        fillFieldNames(attrlist, id);
        po.setAttrList(attrlist);
        return po;
    }

    @Override
    public String load(BoDefPo po, DataFormat format) {
        BoDefStrategy strategy = BoDefStrategyFactory.get(format);
        // Returns null when no strategy is registered for the format.
        if (BeanUtils.isEmpty(strategy)) {
            return null;
        }
        return strategy.load(po);
    }

    @Override
    public BoDefPo parse(String content, DataFormat format) {
        BoDefStrategy strategy = BoDefStrategyFactory.get(format);
        // Returns null when no strategy is registered for the format, without parsing the content.
        if (BeanUtils.isEmpty(strategy)) {
            return null;
        }
        return strategy.parse(content);
    }

    @Override
    public List<BoDefPo> findById(String id, String type) {
        // Only "sub", in any case, selects lookup by sub id. Any other type, including null, looks
        // up by parent id.
        if ("sub".equalsIgnoreCase(type)) {
            return boDefQueryDao.findBySubId(id);
        }
        return boDefQueryDao.findByParentId(id);
    }

}
