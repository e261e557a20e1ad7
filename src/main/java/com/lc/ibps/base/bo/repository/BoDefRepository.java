/*
 * Declares the repository for business object definitions. It covers lookup by id or by code
 * (optionally at one version), checks for duplicate codes, version counting, export of chosen
 * definitions to a directory, and conversion of a definition to and from text in a given data
 * format.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

public interface BoDefRepository extends IRepository<String, BoDefPo, BoDef> {

    /**
     * 根据定义ID获取该定义模型。
     *
     * @param id
     * @return
     */
    BoDefPo getByDefId(String id);

    /**
     * 根据对象加载属性。
     *
     * @param po
     * @return
     */
    BoDefPo loadAttr(BoDefPo po);

    /**
     * 是否存在相同编号。
     *
     * @param id
     * @param code
     * @param version
     * @param parentId
     * @return
     */
    boolean isExistsCode(String id, String code, String version,
            String parentId);

    /**
     * Variant of the code check above that takes no parent id.
     */
    boolean isExistsCode(String id, String code, String version);

    Integer getVersionCountCode(String code);

    /**
     * 根据编号获取该定义模型。
     *
     * @param code
     * @return
     */
    BoDefPo getByCode(String code);

    BoDefPo getByCode(String code, int version);

    void exportBo(List<String> boCodes, String path);

    String load(BoDefPo po, DataFormat format);

    BoDefPo parse(String content, DataFormat format);

    List<BoDefPo> findById(String boDefId, String type);

}
