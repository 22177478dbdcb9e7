-- Reference rows, run at start after the schema update; every statement must be idempotent.
-- System tasks: the daily database backup (BackupJob, moved by the auto backup time) and clean-up (CleanJob).
INSERT INTO t_task (id, task_type, is_system, is_enabled, is_finished, delete_flag, is_scheduled, exec_mode,
    trigger_type, repeated_interval, repeated_interval_type, fixed_datetime, exec_count, m_datetime)
  VALUES ('DATABASE_BACKUP', 'DATABASE_BACKUP', 1, 1, 0, 0, 0, 2, 3, 86400, 0, '2024-01-01 02:00:00', 0, '2024-01-01 00:00:00'),
    ('CLEAN', 'CLEAN', 1, 1, 0, 0, 0, 2, 3, 86400, 0, '2024-01-01 03:00:00', 0, '2024-01-01 00:00:00')
  ON CONFLICT DO NOTHING;
-- Scale transmission: the content data types (transmitterMap keys) with their record type, table
-- and natural key columns; the data fields a transmission sends; the scale families and the
-- keyboard (sub) types the transmitters tell apart.
INSERT INTO t_import_trans_type (id, type_name, table_name, pk_fields)
  VALUES ('PLU', 'Item', 't_plu', 'store_no,dept_no,plu_no'),
    ('PLU_GROUP', 'ItemGroup', 't_plu_group', 'store_no,group_no'),
    ('TARE', 'Tare', 't_tare', NULL),
    ('VENDOR', 'User', 't_vendor', NULL),
    ('TAX_RULE', 'TaxRule', 't_tax_rule', NULL),
    ('TENDER', 'Tender', 't_tender', NULL),
    ('PAYMENT', 'PaymentMethod', 't_payment', NULL),
    ('SPECIAL_PRICE', 'SpecialPrice', 't_special_price', NULL),
    ('MARK_UP', 'MarkUp', 't_mark_up', NULL),
    ('NUTRITION_INFORMATION', 'NutritionInformation', 't_nutrition_information', NULL),
    ('LABEL', 'LabelFormat', 't_label', NULL),
    ('LABEL_FILE', 'File', NULL, NULL),
    ('IMAGE', 'File', NULL, NULL),
    ('IMAGE_FILE', 'File', NULL, NULL),
    ('IMAGE_VERSION', 'ConfigValue', NULL, NULL),
    ('FILE', 'File', NULL, NULL),
    ('HEADING_FOOT', 'HeadingFoot', 't_heading_foot', NULL),
    ('GENERAL_LABEL_FORMAT', 'GeneralLabelFormat', 't_general_label_format', NULL),
    ('MARKET', 'Market', 't_market', NULL),
    ('ADVERTISEMENT', 'Advertisement', 't_advertisement', NULL),
    ('BARCODE_MATCH', 'BarcodeMatch', 't_barcode_match', NULL),
    ('ACCESS_RIGHTS', 'AccessRights', NULL, NULL),
    ('STORE_INFO', 'StoreInfo', 't_store_info', NULL),
    ('STORE_MARK', 'BranchText', 't_store_mark', NULL),
    ('RUNNING_MESSAGE', 'RunningMessage', 't_running_message', NULL),
    ('PLAY_LIST', 'DisplayEnginePlayLists', 't_play_list', NULL),
    ('PASSWORD', 'Password', 't_password', NULL),
    ('REMOTE_DATA_CONFIG', 'ConfigValue', NULL, NULL),
    ('TRANSACTION_LOG_CONFIG', 'ConfigValue', NULL, NULL),
    ('SYNC_SCALE_NO', 'ConfigValue', NULL, NULL),
    ('DEVICE_CONFIG', 'ConfigValue', 't_scale_adv_config_value', NULL),
    ('PRESETKEY', 'PresetKey', 't_psk_keyboard', NULL),
    ('TRANSACTION_LOG', 'Ticket', 't_mttlog_ticket', NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO t_data_fields (id, data_type, field_name, field_order, is_common_visible, is_enabled)
  VALUES ('PLU.GROUP_NO', 'PLU', 'GROUP_NO', 1, 1, 1),
    ('PLU.ET_NO', 'PLU', 'ET_NO', 2, 1, 1),
    ('PLU.NAME_TEXT_A', 'PLU', 'NAME_TEXT_A', 3, 1, 1),
    ('PLU.UNIT_PRICE_A', 'PLU', 'UNIT_PRICE_A', 4, 1, 1),
    ('PASSWORD.PASSWORD_TYPE', 'PASSWORD', 'PASSWORD_TYPE', 1, 1, 1),
    ('PASSWORD.PASSWORD_CONTENT', 'PASSWORD', 'PASSWORD_CONTENT', 2, 1, 1)
  ON CONFLICT DO NOTHING;
INSERT INTO t_scale_type (id, type_name, scalekey_type)
  VALUES ('bPro', 'bPro', 'bPro'), ('bPlus', 'bPlus', 'bPlus'), ('bComS', 'bComS', 'bComS'),
    ('Rider5000', 'Rider5000', 'Rider5000'), ('ArchOne', 'ArchOne', 'ArchOne')
  ON CONFLICT DO NOTHING;
INSERT INTO t_psk_keyboard_type (id, scale_type_name)
  VALUES ('0002', 'bPro'), ('0005', 'bPro'), ('0006', 'bPro'), ('0007', 'bPro'), ('0008', 'bPro'),
    ('0009', 'bPro'), ('0010', 'bPro'), ('0019', 'bPlus'), ('0030', 'bPlus'), ('0035', 'bPlus'),
    ('0027', 'bPlus'), ('0034', 'bPlus'), ('0033', 'Rider5000'), ('0037', 'bComS')
  ON CONFLICT DO NOTHING;
-- The default price unit, date unit and date format a PLU retrieved from a scale points at.
INSERT INTO t_price_unit (id) VALUES ('0') ON CONFLICT DO NOTHING;
INSERT INTO t_date_unit (id) VALUES ('0') ON CONFLICT DO NOTHING;
INSERT INTO t_date_format_type (id) VALUES ('0') ON CONFLICT DO NOTHING;
-- Monitoring: the scale use check (ScaleUseCheckJob) hourly; the status check interval; the
-- ScaleKey settings the ScaleKey status check copies into t_scale_key_config and
-- t_scale_key_remote_data_config (ScaleKeyConfigDefine: setting name -> table and row); the
-- show-log flags (config type 2, read into SystemConfigSettings) that start the log monitor.
INSERT INTO t_task (id, task_type, is_system, is_enabled, is_finished, delete_flag, is_scheduled, exec_mode,
    trigger_type, repeated_interval, repeated_interval_type, exec_count, m_datetime)
  VALUES ('SCALE_USE_CHECK', 'SCALE_USE_CHECK', 1, 1, 0, 0, 0, 2, 3, 3600, 0, 0, '2024-01-01 00:00:00')
  ON CONFLICT DO NOTHING;
INSERT INTO t_system_config (id, config_value) VALUES ('_SCALE_MONITOR_INTERVAL', '60') ON CONFLICT DO NOTHING;
INSERT INTO t_scale_key_config (id, config_type, config_value)
  VALUES ('MTScaleKey.GeneralSettings.MonitorPort', 1, '9899'),
    ('ReceiveTrade.GeneralSettings.TCPPort', 1, '3001'), ('RetrieveData.GeneralSettings.TCPPort', 1, '3002'),
    ('_SHOW_TRANSACTION_LOG', 2, '0'), ('_SHOW_SCALE_REMOTE_DATA_LOG', 2, '0')
  ON CONFLICT DO NOTHING;
INSERT INTO t_scale_key_remote_data_config (id, is_single_retrieve, is_batch_retrieve)
  VALUES ('PLU', 1, 1) ON CONFLICT DO NOTHING;
INSERT INTO t_scale_key_config_define (id, table_name, pk_field_value)
  VALUES ('MTScaleKey.GeneralSettings.MonitorPort', 't_scale_key_config', 'MTScaleKey.GeneralSettings.MonitorPort'),
    ('ReceiveTrade.GeneralSettings.TCPPort', 't_scale_key_config', 'ReceiveTrade.GeneralSettings.TCPPort'),
    ('RetrieveData.GeneralSettings.TCPPort', 't_scale_key_config', 'RetrieveData.GeneralSettings.TCPPort'),
    ('RetrieveData.PLU.Single', 't_scale_key_remote_data_config', 'PLU'),
    ('RetrieveData.PLU.Batch', 't_scale_key_remote_data_config', 'PLU')
  ON CONFLICT DO NOTHING;
-- System task: the scale status check (ScaleStatusCheckJob), every _SCALE_MONITOR_INTERVAL seconds.
INSERT INTO t_task (id, task_type, is_system, is_enabled, is_finished, delete_flag, is_scheduled, exec_mode,
    trigger_type, repeated_interval, repeated_interval_type, exec_count, m_datetime)
  VALUES ('SCALE_STATUS_CHECK', 'SCALE_STATUS_CHECK', 1, 1, 0, 0, 0, 2, 3, 60, 0, 0, '2024-01-01 00:00:00')
  ON CONFLICT DO NOTHING;
-- Import types the importer writes besides those of the scale transmission: table and key columns (kept
-- up to date on a database of an earlier start).
INSERT INTO t_import_trans_type (id, type_name, table_name, pk_fields)
  VALUES ('ET', 'ExtraText', 't_et', 'store_no,et_no'),
    ('TRACEABILITY', 'PrivateTraceInfo', 't_private_trace', 'store_no,trace_no,lot_no')
  ON CONFLICT (id) DO UPDATE SET pk_fields = EXCLUDED.pk_fields;
