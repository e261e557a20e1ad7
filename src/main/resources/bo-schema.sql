-- 业务对象存储表（每次启动执行，须可重复执行）

-- 业务对象定义。desc 是保留字，列名为 desc_
CREATE TABLE IF NOT EXISTS bo_def (
	id varchar(64) primary key,
	code varchar(64) not null,
	name varchar(128),
	version int,
	desc_ varchar(512),
	data_format varchar(32),
	bo_type varchar(32),
	state varchar(32),
	status varchar(32),
	is_create_table varchar(8),
	ds_alias varchar(64),
	ds_name varchar(128),
	pk varchar(64),
	type_id varchar(64),
	options text,
	is_main varchar(8),
	create_time timestamp
);

-- 业务对象属性
CREATE TABLE IF NOT EXISTS bo_attr (
	id varchar(64) primary key,
	def_id varchar(64) not null,
	code varchar(64) not null,
	name varchar(128),
	desc_ varchar(512),
	data_type varchar(32),
	def_value varchar(512),
	format varchar(64),
	is_null varchar(8),
	type varchar(32),
	attr_length int,
	precision int,
	sn int
);

-- 定义与子定义的关系。path 为根定义到子定义的ID路径，以 . 连接：rootId.subId、rootId.subId.subSubId
CREATE TABLE IF NOT EXISTS bo_def_rel (
	id varchar(64) primary key,
	parent_id varchar(64) not null,
	sub_id varchar(64) not null,
	fk varchar(64),
	from_attr varchar(64),
	relation varchar(32),
	path varchar(1024)
);

-- 属性与物理表字段的对应
CREATE TABLE IF NOT EXISTS bo_attr_column (
	id varchar(64) primary key,
	def_id varchar(64) not null,
	table_id varchar(64),
	attr_code varchar(64),
	field_name varchar(64)
);

-- 以实例方式保存的业务数据
CREATE TABLE IF NOT EXISTS bo_instance (
	id varchar(64) primary key,
	def_id varchar(64),
	inst_data text,
	version int,
	create_time timestamp
);

-- 流水号
CREATE TABLE IF NOT EXISTS bo_identity (
	id varchar(64) primary key,
	alias varchar(64) not null unique,
	name varchar(128),
	cur_value bigint not null default 0,
	step int not null default 1
);

-- 业务对象物理表的元数据。desc 是保留字，列名为 desc_
CREATE TABLE IF NOT EXISTS bo_table (
	id varchar(64) primary key,
	name varchar(128) not null,
	def_code varchar(64),
	def_version int,
	desc_ varchar(512),
	comment varchar(512),
	pk_column varchar(64),
	fk_column varchar(64),
	is_external varchar(8),
	ds_alias varchar(64),
	create_time timestamp
);

-- 物理表字段。column_type 为通用类型：varchar、number、int、date、clob
CREATE TABLE IF NOT EXISTS bo_column (
	id varchar(64) primary key,
	table_id varchar(64) not null,
	table_name varchar(128),
	def_id varchar(64),
	name varchar(64) not null,
	attr_code varchar(64),
	comment varchar(512),
	desc_ varchar(512),
	column_type varchar(32),
	is_pk varchar(8),
	is_fk varchar(8),
	is_null varchar(8),
	char_len int,
	int_len int,
	decimal_len int,
	default_value varchar(512)
);

-- 表与子表的关系。path 为根表到子表的表ID路径，以 . 连接：rootId.subId、rootId.subId.subSubId
CREATE TABLE IF NOT EXISTS bo_table_rel (
	id varchar(64) primary key,
	parent_id varchar(64) not null,
	sub_id varchar(64) not null,
	fk_column varchar(64),
	from_column varchar(64),
	relation varchar(32),
	path varchar(1024)
);
