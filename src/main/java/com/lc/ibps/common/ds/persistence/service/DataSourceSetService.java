package com.lc.ibps.common.ds.persistence.service;

import org.springframework.stereotype.Service;

/**
 * 数据源设置服务。本模块只需要它作为 bean 存在：BoInstance 注入它但不调用任何方法，
 * 数据源按别名直接从 Spring 上下文取（见 DataSourceUtil）。
 */
@Service
public class DataSourceSetService {
}
