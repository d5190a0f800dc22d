CREATE TABLE gym_directory (
    id VARCHAR(64) NOT NULL,
    parent_id VARCHAR(64),
    name VARCHAR(255),
    status INT NOT NULL,
    PRIMARY KEY (id)
);

CREATE TABLE group_dir (
    gid VARCHAR(64) NOT NULL,
    dir_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (gid, dir_id)
);
