package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * Business object tables keyed by String id. A table is found through the code of the definition
 * it belongs to, optionally narrowed to one version of that code.
 */
public interface BoTableRepository extends IRepository<String, BoTablePo, BoTable> {

    /**
     * 根据业务对象表的ID获取该表
     *
     * @param id
     * @return
     */
    BoTablePo getById(String id);

    /**
     * 根据defCode获取对应的业务对象表
     *
     * @param defCode
     * @return 业务对象表
     */
    BoTablePo getByDefCode(String defCode);

    /**
     * <pre>
     * 	根据编码和版本号获取表
     * </pre>
     *
     * @param defCode
     * @param version
     * @return
     */
    BoTablePo getByDefCode(String defCode, Integer version);

    /**
     * <pre>
     * 	转换成表对象
     * </pre>
     *
     * @param boDef
     * @return
     */
    BoTablePo convertBoTable(BoDefPo boDef);


    /**
     * <pre>
     * 	获取主对象
     * </pre>
     *
     * @return
     */
    List<BoTablePo> findByMainBodef();
}
